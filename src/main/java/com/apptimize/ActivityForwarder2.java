package com.apptimize;

import android.app.Activity;

class ActivityForwarder2 extends NamedItem {
    final ActivityTracker3 tracker;

    ActivityForwarder2(ActivityTracker3 activityTracker3) {
        this.tracker = activityTracker3;
    }

    @Override
    public void onActivity(Activity activity) {
        this.tracker.owner.handleActivity(activity);
    }
}
