package com.apptimize;

/** The activity in front became visible: bind it (or follow it, when it is not enabled). */
class ActivityVisibleTask extends Task {
    final LogSession this$0;

    ActivityVisibleTask(LogSession session) {
        this.this$0 = session;
    }

    @Override
    public void run() {
        this$0.taskQueue.withActivity(new VisibleActivityForwarder(this$0));
    }
}
