package com.apptimize;

class ExperimentRunNotifyTask extends Task {

    final Apptimize.OnExperimentRunListener val$onExperimentRunListenerCopy;
    final EnrollmentRecord val$abVariant;
    final boolean val$firstRun;
    final ExperimentManager this$0;

    ExperimentRunNotifyTask(ExperimentManager experimentmanager, Apptimize.OnExperimentRunListener onexperimentrunlistener, EnrollmentRecord enrollmentrecord, boolean flag) {
        super();
        this$0 = experimentmanager;
        val$onExperimentRunListenerCopy = onexperimentrunlistener;
        val$abVariant = enrollmentrecord;
        val$firstRun = flag;
    }

    @Override
    public void run() {
        val$onExperimentRunListenerCopy.onExperimentRun(val$abVariant.getTestId(), val$abVariant.getVariantId(), val$firstRun);
    }
}
