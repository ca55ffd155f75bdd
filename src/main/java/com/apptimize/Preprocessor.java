/*
 * Processes a BaseModel and is handed a Callback together with it.
 */
package com.apptimize;

interface Preprocessor {
    void process(BaseModel model, Callback callback);
}
