package com.apptimize;

import android.view.View;

/** A window (dialog, popup) was shown over the activity in front: bind it. */
class ViewUpdateTask extends Task {
    final LogSession this$0;
    final ValueHolder holder;
    final View root;

    ViewUpdateTask(LogSession session, ValueHolder holder, View root) {
        this.this$0 = session;
        this.holder = holder;
        this.root = root;
    }

    @Override
    public void run() {
        this$0.taskQueue.withActivity(new PopupActivityListener(this$0, holder, root));
    }
}
