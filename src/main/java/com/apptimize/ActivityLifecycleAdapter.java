/*
 * Passes an activity's resume and pause callbacks on to its ActivityWatcher and ignores the other
 * five lifecycle callbacks.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter implements ActivityLifecycleCallback {
    final ActivityWatcher owner;

    private ActivityLifecycleAdapter(ActivityWatcher owner) {
        this.owner = owner;
    }

    @Override
    public void onResumed(Activity activity) {
        // No other callback reaches the watcher, so it learns of an activity only when that
        // activity resumes or pauses.
        this.owner.onActivityResumed(activity);
    }

    @Override
    public void onPaused(Activity activity) {
        this.owner.onActivityPaused(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity) {
    }

    @Override
    public void onStopped(Activity activity) {
    }

    @Override
    public void onDestroyed(Activity activity) {
    }

    @Override
    public void onCreated(Activity activity) {
    }

    @Override
    public void onStarted(Activity activity) {
    }

    ActivityLifecycleAdapter(ActivityWatcher owner, ActivityWatcherAccess access) {
        this(owner);
    }
}
