package com.apptimize;

class UnenrollmentNotifier implements UnenrollmentListener {
    final ExperimentManager this$0;

    UnenrollmentNotifier(ExperimentManager manager) {
        this.this$0 = manager;
    }

    @Override
    public void unenroll(EnrollmentRecord record, Apptimize.UnenrollmentReason reason) {
        this$0.notifyUnenrolled(record, reason);
    }

    @Override
    public void enroll(EnrollmentRecord record) {
        this$0.notifyEnrolled(record);
    }
}
