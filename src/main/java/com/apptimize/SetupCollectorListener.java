package com.apptimize;

import android.app.Activity;

/** While the app is being set up from the dashboard: each activity shown is sent to it. */
class SetupCollectorListener implements ActivityLifecycleCallback {
    final LogSession this$0;

    SetupCollectorListener(LogSession session, AccessMarker marker) {
        this.this$0 = session;
    }

    @Override
    public void onResumed(Activity activity) {
        this$0.bindingSync.schedule();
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
