/*
 * A Task that calls the listener's onUnenrolledInTest with the test info and reason fixed at
 * construction, so the callback runs on whichever executor runs the task.
 */
package com.apptimize;

class UnenrollNotifyRunnable extends Task {
    final ExperimentManager manager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;

    UnenrollNotifyRunnable(ExperimentManager manager, Apptimize.OnTestEnrollmentChangedListener listener,
                           ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run() {
        listener.onUnenrolledInTest(testInfo, reason);
    }
}
