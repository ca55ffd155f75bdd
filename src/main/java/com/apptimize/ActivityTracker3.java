package com.apptimize;

/** Hands the activity in front to the session's visible-activity handling (see ActivityForwarder2). */
class ActivityTracker3 {
    final LogSession owner;

    ActivityTracker3(LogSession owner) {
        this.owner = owner;
    }
}
