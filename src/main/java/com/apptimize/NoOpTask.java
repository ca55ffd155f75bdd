package com.apptimize;

class NoOpTask extends Task {

    final ExperimentManager this$0;

    NoOpTask(ExperimentManager experimentmanager) {
        super();
        this.this$0 = experimentmanager;
    }

    @Override
    public void run() {
    }
}
