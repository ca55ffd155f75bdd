/*
 * Runnable that writes one value into a view through a PropertyKey, raising the tracker's updating
 * flag while it does.
 */
package com.apptimize;

import android.view.View;

/** Sets a bound property of the view to the value its binding expects. */
class BindingAction implements Runnable {
    final ViewTracker tracker;
    final PropertyKey<?, ?, ?> key;
    final View view;
    final Object value;

    BindingAction(ViewTracker tracker, PropertyKey<?, ?, ?> key, View view, Object value) {
        this.tracker = tracker;
        this.key = key;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        // The old flag is saved and restored in finally, so a nested run keeps an outer true and a
        // failed write never leaves the flag stuck.
        boolean previous = tracker.updating;
        tracker.updating = true;
        try {
            key.setValue(view, value);
        } catch (ApptimizeException e) {
            Logger.warningThrowable(ViewTracker.logTag, "" + key, e);
        } finally {
            tracker.updating = previous;
        }
    }
}
