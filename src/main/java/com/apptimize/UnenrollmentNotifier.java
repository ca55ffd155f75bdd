package com.apptimize;

class UnenrollmentNotifier implements UnenrollmentListener {
    final ExperimentManager this$0;

    UnenrollmentNotifier(ExperimentManager manager) {
        this.this$0 = manager;
    }

    @Override
    public void unenroll(EnrollmentRecord record, Apptimize.UnenrollmentReason reason) {
        ExperimentManager.access$800(this$0, record, reason);
    }

    @Override
    public void enroll(EnrollmentRecord record) {
        ExperimentManager.access$700(this$0, record);
    }
}
