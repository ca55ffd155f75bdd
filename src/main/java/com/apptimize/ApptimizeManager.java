/*
 * Registers one LifecycleDispatcher on the Application at construction. Callbacks added later go
 * into a copy-on-write list, which can be iterated while delivering events even as new callbacks
 * are added.
 */
package com.apptimize;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the SDK's activity lifecycle callbacks and feeds them from the Application
 * (through a LifecycleDispatcher registered on it).
 */
class ApptimizeManager implements LifecycleSource {
    final List<ActivityLifecycleCallback> lifecycleListeners = new CopyOnWriteArrayList<>();

    ApptimizeManager(Application application, ClassLoader classLoader) {
        application.registerActivityLifecycleCallbacks(new LifecycleDispatcher(this, null));
    }

    @Override
    public void register(ActivityLifecycleCallback callback) {
        lifecycleListeners.add(callback);
    }
}
