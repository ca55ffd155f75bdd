/*
 * Hooks the attach, detach and release methods of a class and turns each call into a session call.
 * Attach binds the object to its activity, detach unbinds it, and release removes it.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Follows objects that live inside an activity (attached, detached, released) through method hooks,
 * and hands them to the view-binding manager.
 */
class LifecycleHookManager {
    private static final String TAG = LifecycleHookManager.class.getSimpleName();
    final LogSession session;

    @SuppressWarnings("deprecation")
    LifecycleHookManager(LogSession session) {
        this.session = session;
        // Platform fragments are hooked as soon as the manager exists.
        install(android.app.Fragment.class);
    }

    /** Hooks the attach, detach and release methods of the given class, where the bridge runs. */
    void install(Class<?> type) {
        // With no bridge running, nothing is hooked and stopBridge below is not reached either.
        if (!ApptimizeCore.isRunning()) {
            return;
        }
        try {
            // A missing method throws before the later hooks are added, while hooks added earlier
            // stay in place.
            ApptimizeCore.addHookIfAbsent(type.getDeclaredMethod("", Activity.class), new ActivityAttachHandler(this));
            ApptimizeCore.addHookIfAbsent(type.getDeclaredMethod(""), new ObjectDetachHandler(this));
            ApptimizeCore.addHookIfAbsent(type.getDeclaredMethod(""), new ObjectReleaseHandler(this));
        } catch (NoSuchMethodException e) {
            Logger.warningThrowable(TAG, "", e);
        } finally {
            // Runs after every attempt, whether or not all three methods were found.
            ApptimizeCore.stopBridge();
        }
    }

    void detach(Object object) {
        session.unbindObject(object);
    }

    void release(Object object) {
        session.removeObject(object);
    }

    void attach(Object object, Activity activity) {
        session.bindTarget(object, activity);
    }

}
