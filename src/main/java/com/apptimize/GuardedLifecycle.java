/*
 * Wraps an Event so it is dispatched only while the CacheManager guard is null or not enabled.
 * When the guard is already enabled on entry, nothing happens. If the guard becomes enabled during
 * the delegate's dispatch, Flusher.flush() runs right after it.
 */
package com.apptimize;

import android.app.Activity;

class GuardedLifecycle implements Event {
    private final CacheManager guard;
    private final Event delegate;

    public GuardedLifecycle(CacheManager cacheManager, Event event) {
        this.guard = cacheManager;
        this.delegate = event;
    }

    @Override
    public void dispatch() {
        if (this.guard == null || !this.guard.isEnabled()) {
            this.delegate.dispatch();
            // The guard is read again after dispatch, so a flush happens only when it changed from
            // disabled to enabled across the call.
            if (this.guard != null && this.guard.isEnabled()) {
                Flusher.flush();
            }
        }
    }

    @Override
    public void dispatch(Activity activity) {
        if (this.guard == null || !this.guard.isEnabled()) {
            this.delegate.dispatch(activity);
            if (this.guard != null && this.guard.isEnabled()) {
                Flusher.flush();
            }
        }
    }
}
