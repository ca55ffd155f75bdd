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
    public void onStop() {
        if (guard != null && guard.isEnabled()) return;
        delegate.onStop();
        if (guard != null && guard.isEnabled()) Flusher.flush();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (guard != null && guard.isEnabled()) return;
        delegate.onActivityPaused(activity);
        if (guard != null && guard.isEnabled()) Flusher.flush();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (guard != null && guard.isEnabled()) return;
        delegate.onActivityResumed(activity);
        if (guard != null && guard.isEnabled()) Flusher.flush();
    }

}
