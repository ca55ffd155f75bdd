/*
 * Extends the lifecycle hook manager with a session, and turns a bound view's action into a
 * tracked VIEW event on the session's manager.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * The view-binding manager's hooks: the lifecycle hooks of the objects living in an activity (fragments),
 * where the bridge runs, and the actions that bound views trigger.
 */
class Hooks extends LifecycleHookManager {
    Hooks(LogSession session) {
        super(session);
    }

    void trigger(String action) {
        if (action != null) {
            // The event has an empty attribute map; a null action tracks nothing.
            session.manager.track(action, FeatureType.VIEW, new HashMap<String, Object>());
        }
    }
}
