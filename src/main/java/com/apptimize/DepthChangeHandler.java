package com.apptimize;

class DepthChangeHandler {
    final ExperimentManager this$0;

    DepthChangeHandler(ExperimentManager manager) {
        this.this$0 = manager;
    }
}
