/*
 * Holds, for one preprocessing step, the model being processed, the options passed with it, and a
 * private completion task.
 */
package com.apptimize;

// Handed to a Preprocessor with the model; the preprocessor calls done() when it is through.
class Callback {
    final BaseModel model;
    final Object options;
    private final Task completion;

    Callback(BaseModel model, Object options, Task completion) {
        this.model = model;
        this.options = options;
        this.completion = completion;
    }
}
