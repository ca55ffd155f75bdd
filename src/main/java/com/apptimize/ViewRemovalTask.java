/*
 * Removes the holder's entry from the session's viewCache and passes whatever was removed to
 * releaseBinding.
 */
package com.apptimize;

/** A window went away: release its binding. */
class ViewRemovalTask extends Task {
    final LogSession session;
    final ValueHolder holder;

    ViewRemovalTask(LogSession session, ValueHolder holder) {
        this.session = session;
        this.holder = holder;
    }

    @Override
    public void run() {
        session.releaseBinding(null, session.viewCache.remove(holder));
    }
}
