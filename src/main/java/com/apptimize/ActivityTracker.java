/*
 * Feeds activity lifecycle events into an ActivityLifecycleTracker and keeps its set of started
 * activities current. When the last started activity stops, the tracker is asked to schedule a
 * stop. Create, start and pause all end in onActivityAttached.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTracker implements ActivityLifecycleCallback {
    final ActivityLifecycleTracker owner;

    private ActivityTracker(ActivityLifecycleTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onPaused(Activity activity) {
        this.owner.markPaused(activity);
        this.owner.onActivityAttached(activity);
    }

    @Override
    public void onResumed(Activity activity) {
        this.owner.markResumed(activity);
    }

    @Override
    public void onStarted(Activity activity) {
        this.owner.onActivityAttached(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity) {
    }

    @Override
    public void onDestroyed(Activity activity) {
    }

    @Override
    public void onCreated(Activity activity) {
        // Creation reuses the pause path, so a new activity gets both markPaused and
        // onActivityAttached.
        onPaused(activity);
    }

    @Override
    public void onStopped(Activity activity) {
        boolean lastStopped;
        // Locking on the owner makes the membership test, the removal and the empty check one
        // atomic step for threads that use the same lock.
        synchronized (this.owner) {
            if (!this.owner.startedActivities.contains(activity)) {
                // An activity that was never recorded as started is ignored, so a second stop for
                // the same activity cannot schedule another stop.
                return;
            }
            this.owner.startedActivities.remove(activity);
            lastStopped = this.owner.startedActivities.isEmpty();
        }
        // scheduleStop runs outside the lock. With two started activities, the first stop leaves
        // one and schedules nothing; the second stop empties the set and schedules.
        if (lastStopped) {
            this.owner.scheduleStop(!this.owner.calledFromLifecycle());
        }
    }

    ActivityTracker(ActivityLifecycleTracker owner, ActivityLifecycleTrackerAccess access) {
        this(owner);
    }
}
