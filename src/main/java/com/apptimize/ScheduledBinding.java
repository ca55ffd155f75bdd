/*
 * A Runnable bound to one tracker, property key and view. It compares the view's current value
 * with the tracker's expected value for that key and runs BindingAction only when they differ.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

/** After the app set a bound property itself: puts the expected value back. */
class ScheduledBinding implements Runnable {
    final ViewTracker tracker;
    final PropertyKey<?, ?, ?> key;
    final View view;

    ScheduledBinding(ViewTracker tracker, PropertyKey<?, ?, ?> key, View view) {
        this.tracker = tracker;
        this.key = key;
        this.view = view;
    }

    @Override
    public void run() {
        // Uses containsKey, so a key whose expected value is null still goes on to the comparison.
        if (!tracker.expectedValues.containsKey(key)) {
            return;
        }
        Object expected = tracker.expectedValues.get(key);
        try {
            if (JsonMapParser.jsonEquals(key.getValue(view), expected)) {
                return;
            }
        } catch (ApptimizeException e) {
            Logger.warningThrowable(ViewTracker.logTag, "" + key, e);
        } catch (JSONException e) {
            Logger.warningThrowable(ViewTracker.logTag, "" + key, e);
        }
        // Reached when the values differ or when the read or comparison threw, so a failed check
        // writes the expected value again.
        new BindingAction(tracker, key, view, expected).run();
    }
}
