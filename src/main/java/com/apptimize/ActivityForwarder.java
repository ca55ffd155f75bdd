/*
 * Forwards each activity callback to the log session, which gets or builds the binding for that
 * activity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityForwarder extends NamedItem {
    final LogSession session;

    ActivityForwarder(LogSession session) {
        this.session = session;
    }

    @Override
    public void onActivity(Activity activity) {
        this.session.getActivityBinding(activity);
    }
}
