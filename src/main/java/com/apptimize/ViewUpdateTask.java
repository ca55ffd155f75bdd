/*
 * A task that, when run, has the session's task queue hand the current activity to a
 * PopupActivityListener built from the window holder and its root view.
 */
package com.apptimize;

import android.view.View;

/** A window (dialog, popup) was shown over the activity in front: bind it. */
class ViewUpdateTask extends Task {
    final LogSession session;
    final ValueHolder holder;
    final View root;

    ViewUpdateTask(LogSession session, ValueHolder holder, View root) {
        this.session = session;
        this.holder = holder;
        this.root = root;
    }

    @Override
    public void run() {
        session.taskQueue.withActivity(new PopupActivityListener(session, holder, root));
    }
}
