/*
 * Routes activity lifecycle callbacks to a LogSession: resume reports the activity as visible,
 * pause unbinds it and stop clears it, while the remaining four callbacks do nothing.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleListener implements ActivityLifecycleCallback {
    final LogSession owner;

    private ActivityLifecycleListener(LogSession owner) {
        this.owner = owner;
    }

    @Override
    public void onResumed(Activity activity) {
        this.owner.onActivityVisible(activity);
    }

    @Override
    public void onPaused(Activity activity) {
        this.owner.unbindActivity(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity) {
    }

    @Override
    public void onStarted(Activity activity) {
    }

    @Override
    public void onDestroyed(Activity activity) {
    }

    @Override
    public void onCreated(Activity activity) {
    }

    @Override
    public void onStopped(Activity activity) {
        // In the Android lifecycle stop follows pause, so for an activity leaving the screen
        // unbindActivity runs before clearActivity.
        this.owner.clearActivity(activity);
    }

    ActivityLifecycleListener(LogSession owner, ViewBindingManagerAccess access) {
        this(owner);
    }
}
