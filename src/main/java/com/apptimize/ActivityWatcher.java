/*
 * Records the activity most recently resumed and posts an ActivityRefreshTask to the dispatcher
 * each time one resumes.
 */
package com.apptimize;

import android.app.Activity;

class ActivityWatcher {
    final MainThreadDispatcher owner;
    Activity expectedActivity;

    ActivityWatcher(MainThreadDispatcher owner, LifecycleSource source) {
        this.owner = owner;
        source.register(new ActivityLifecycleAdapter(this, null));
    }

    void onActivityResumed(Activity activity) {
        this.expectedActivity = activity;
        this.owner.post(new ActivityRefreshTask(this));
    }

    void onActivityPaused(Activity activity) {
        // Identity check: a late pause of an older activity must not clear the record of a newer
        // one that already resumed.
        if (this.expectedActivity == activity) {
            this.expectedActivity = null;
        }
    }
}
