/*
 * Passes enrollment and unenrollment events directly to the ExperimentManager's notifyEnrolled and
 * notifyUnenrolled, adding nothing of its own.
 */
package com.apptimize;

class UnenrollmentNotifier implements UnenrollmentListener {
    final ExperimentManager manager;

    UnenrollmentNotifier(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void unenroll(EnrollmentRecord record, Apptimize.UnenrollmentReason reason) {
        manager.notifyUnenrolled(record, reason);
    }

    @Override
    public void enroll(EnrollmentRecord record) {
        manager.notifyEnrolled(record);
    }
}
