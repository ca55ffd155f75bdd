/*
 * Reports an experiment run to a listener, passing the record's test id and variant id together
 * with whether this is the first run.
 */
package com.apptimize;

class ExperimentRunNotifyTask extends Task {

    final Apptimize.OnExperimentRunListener listener;
    final EnrollmentRecord record;
    final boolean firstRun;
    final ExperimentManager manager;

    ExperimentRunNotifyTask(ExperimentManager manager, Apptimize.OnExperimentRunListener listener, EnrollmentRecord record, boolean firstRun) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.record = record;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        listener.onExperimentRun(record.getTestId(), record.getVariantId(), firstRun);
    }
}
