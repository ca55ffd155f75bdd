package com.apptimize;

class SourceChangeHandler {
    final ExperimentManager this$0;

    SourceChangeHandler(ExperimentManager manager) {
        this.this$0 = manager;
    }
}
