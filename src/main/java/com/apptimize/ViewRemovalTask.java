package com.apptimize;

/** A window went away: release its binding. */
class ViewRemovalTask extends Task {
    final LogSession this$0;
    final ValueHolder holder;

    ViewRemovalTask(LogSession session, ValueHolder holder) {
        this.this$0 = session;
        this.holder = holder;
    }

    @Override
    public void run() {
        this$0.releaseBinding(null, this$0.viewCache.remove(holder));
    }
}
