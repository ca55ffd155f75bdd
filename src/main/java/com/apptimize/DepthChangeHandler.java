package com.apptimize;

class DepthChangeHandler {
    final ExperimentManager this$0;

    DepthChangeHandler(ExperimentManager manager) {
        this.this$0 = manager;
    }

    void onDepthChanged(Integer delta) {
        ExperimentManager.access$1500(this$0, delta);
    }
}
