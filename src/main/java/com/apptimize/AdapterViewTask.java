/*
 * Task pairing an AdapterViewHandler with a TrackedView; running it calls the tracked view's
 * onDetach and then onPause, in that order.
 */
package com.apptimize;

/** An adapter view laid out its items again: re-bind them. */
class AdapterViewTask extends Task {
    final AdapterViewHandler handler;
    final TrackedView tracked;

    AdapterViewTask(AdapterViewHandler handler, TrackedView tracked) {
        this.handler = handler;
        this.tracked = tracked;
    }

    @Override
    public void run() {
        tracked.onDetach();
        tracked.onPause();
    }
}
