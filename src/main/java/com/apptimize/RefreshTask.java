package com.apptimize;

class RefreshTask extends Task {

    final ExperimentManager this$0;

    RefreshTask(ExperimentManager experimentmanager) {
        super();
        this$0 = experimentmanager;
    }

    @Override
    public void run() {
        this$0.scheduleRefresh();
    }
}
