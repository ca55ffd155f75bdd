package com.apptimize;

import android.app.Activity;

class ActivityForwarder extends NamedItem {
    final ActivityTracker2 tracker;

    ActivityForwarder(ActivityTracker2 activityTracker2) {
        this.tracker = activityTracker2;
    }

    @Override
    public void onActivity(Activity activity) {
        this.tracker.manager.getActivityBinding(activity);
    }
}
