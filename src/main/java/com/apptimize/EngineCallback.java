package com.apptimize;

class EngineCallback {
    final ExperimentManager this$0;

    EngineCallback(ExperimentManager manager) {
        this.this$0 = manager;
    }

    // The snapshot changed: tell the enrollment changes, then fold in the update
    void onSnapshotChanged(ExperimentSnapshot oldSnapshot, ExperimentSnapshot newSnapshot, boolean preview, ResultsV3 results) {
        this$0.diffStates(oldSnapshot, newSnapshot);
        this$0.applyUpdate(preview, results);
    }
}
