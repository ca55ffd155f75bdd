/*
 * Holds the app's feature flags by name and hands out copies for targeting.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// Feature flags known to the app, visible to targeting
public class FeatureFlagStore {
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

    public synchronized Map<String, Boolean> getFlags() {
        // Callers get a copy, so changing it leaves the store unchanged.
        return new HashMap<String, Boolean>(flags);
    }
}
