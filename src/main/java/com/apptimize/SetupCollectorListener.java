/*
 * Acts only when an activity resumes, scheduling the log session's binding sync each time; every
 * other lifecycle callback does nothing.
 */
package com.apptimize;

import android.app.Activity;

/** While the app is being set up from the dashboard: each activity shown is sent to it. */
class SetupCollectorListener implements ActivityLifecycleCallback {
    final LogSession session;

    SetupCollectorListener(LogSession session, AccessMarker marker) {
        this.session = session;
    }

    @Override
    public void onResumed(Activity activity) {
        // This runs on every resume, so returning to an activity already seen schedules the sync
        // again.
        session.bindingSync.schedule();
    }

    @Override
    public void onCreated(Activity activity) {
    }

    @Override
    public void onStarted(Activity activity) {
    }

    @Override
    public void onPaused(Activity activity) {
    }

    @Override
    public void onStopped(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity) {
    }

    @Override
    public void onDestroyed(Activity activity) {
    }
}
