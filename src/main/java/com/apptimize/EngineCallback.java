package com.apptimize;

class EngineCallback {
    final ExperimentManager this$0;

    EngineCallback(ExperimentManager manager) {
        this.this$0 = manager;
    }

    // The snapshot changed: tell the enrollment changes, then fold in the update
    void onSnapshotChanged(ExperimentSnapshot oldSnapshot, ExperimentSnapshot newSnapshot, boolean preview, ResultsV3 results) {
        ExperimentManager.access$500(this$0, oldSnapshot, newSnapshot);
        ExperimentManager.access$100(this$0, preview, results);
    }
}
