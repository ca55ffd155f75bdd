package com.apptimize;

class UnenrollNotifyRunnable extends Task {
    final ExperimentManager this$0;
    final Apptimize.OnTestEnrollmentChangedListener val$listener;
    final ApptimizeTestInfo val$testInfo;
    final Apptimize.UnenrollmentReason val$reason;

    UnenrollNotifyRunnable(ExperimentManager manager, Apptimize.OnTestEnrollmentChangedListener listener,
                           ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
        this.this$0 = manager;
        this.val$listener = listener;
        this.val$testInfo = testInfo;
        this.val$reason = reason;
    }

    @Override
    public void run() {
        val$listener.onUnenrolledInTest(val$testInfo, val$reason);
    }
}
