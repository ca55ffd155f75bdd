/*
 * A task whose run returns at once without touching its manager.
 */
package com.apptimize;

class NoOpTask extends Task {

    final ExperimentManager manager;

    NoOpTask(ExperimentManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void run() {
    }
}
