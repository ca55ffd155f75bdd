/*
 * When run, calls the tracker's onBecomeVisible and does nothing else.
 */
package com.apptimize;

class StopTask extends Task {
    final ActivityLifecycleTracker tracker;

    StopTask(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.onBecomeVisible();
    }
}
