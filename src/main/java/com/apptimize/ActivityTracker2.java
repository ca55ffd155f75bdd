package com.apptimize;

/** Hands the activity in front to the session, which builds its binding (see ActivityForwarder). */
class ActivityTracker2 {
    final LogSession manager;

    ActivityTracker2(LogSession manager) {
        this.manager = manager;
    }
}
