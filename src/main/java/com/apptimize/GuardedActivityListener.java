/*
 * Wraps another activity listener so each lifecycle callback is dropped while the cache manager
 * reports itself enabled, and forwarded otherwise. A null guard never blocks and never triggers a
 * flush. The three callbacks follow the same check, forward, recheck order.
 */
package com.apptimize;

import android.app.Activity;

class GuardedActivityListener implements ActivityListener {
    private final CacheManager guard;
    private final ActivityListener delegate;

    public GuardedActivityListener(CacheManager guard, ActivityListener delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onBackground() {
        if (guard != null && guard.isEnabled()) return;
        delegate.onBackground();
        // Rechecked after the delegate runs: the flush happens only when the guard became enabled
        // during that call, since an enabled guard would have returned at the top.
        if (guard != null && guard.isEnabled()) Flusher.flush();
    }

    @Override
    public void onForeground(Activity activity) {
        if (guard != null && guard.isEnabled()) return;
        delegate.onForeground(activity);
        if (guard != null && guard.isEnabled()) Flusher.flush();
    }

    @Override
    public void onLaunched(Activity activity) {
        if (guard != null && guard.isEnabled()) return;
        delegate.onLaunched(activity);
        if (guard != null && guard.isEnabled()) Flusher.flush();
    }

}
