/*
 * Passes a snapshot change to the ExperimentManager: the old and new snapshots go to diffStates
 * before applyUpdate receives the preview flag and results.
 */
package com.apptimize;

class EngineCallback {
    final ExperimentManager manager;

    EngineCallback(ExperimentManager manager) {
        this.manager = manager;
    }

    // The snapshot changed: tell the enrollment changes, then fold in the update
    void onSnapshotChanged(ExperimentSnapshot oldSnapshot, ExperimentSnapshot newSnapshot, boolean preview, ResultsV3 results) {
        manager.diffStates(oldSnapshot, newSnapshot);
        manager.applyUpdate(preview, results);
    }
}
