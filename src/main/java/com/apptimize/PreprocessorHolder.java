/*
 * Keeps a Preprocessor together with an options object; both getters return them typed as Object,
 * so callers must cast.
 */
package com.apptimize;

class PreprocessorHolder {
    private final Preprocessor preprocessor;
    private final Object options;

    PreprocessorHolder(Preprocessor preprocessor, Object options) {
        this.preprocessor = preprocessor;
        this.options = options;
    }

    Object getPreprocessor() {
        return preprocessor;
    }

    Object getOptions() {
        return options;
    }
}
