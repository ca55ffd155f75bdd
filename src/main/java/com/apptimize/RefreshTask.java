/*
 * Asks the ExperimentManager to schedule a refresh each time the task runs.
 */
package com.apptimize;

class RefreshTask extends Task {

    final ExperimentManager manager;

    RefreshTask(ExperimentManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.scheduleRefresh();
    }
}
