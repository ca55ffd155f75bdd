/*
 * Task that, when run, gives the session's task queue a VisibleActivityForwarder for that same
 * session, so the forwarder acts on the queue's current activity.
 */
package com.apptimize;

/** The activity in front became visible: bind it (or follow it, when it is not enabled). */
class ActivityVisibleTask extends Task {
    final LogSession session;

    ActivityVisibleTask(LogSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.taskQueue.withActivity(new VisibleActivityForwarder(session));
    }
}
