package com.apptimize;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the SDK's activity lifecycle callbacks and feeds them from the Application
 * (through a LifecycleDispatcher registered on it).
 */
class ApptimizeManager implements LifecycleSource {
    final Application application;
    final ClassLoader classLoader;
    final List<ActivityLifecycleCallback> lifecycleListeners = new CopyOnWriteArrayList<>();
    final LifecycleDispatcher dispatcher;

    ApptimizeManager(Application application, ClassLoader classLoader) {
        this.application = application;
        this.classLoader = classLoader;
        this.dispatcher = new LifecycleDispatcher(this, null);
        application.registerActivityLifecycleCallbacks(dispatcher);
    }

    @Override
    public void register(ActivityLifecycleCallback callback) {
        lifecycleListeners.add(callback);
    }
}
