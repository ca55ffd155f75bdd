/*
 * Keeps copies of the allowed event types and URL templates the constructor receives, so later
 * changes to the caller's collections do not reach it.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// Options the server set for this app: the event types that may be recorded and the URL templates of conditions
public class RuntimeConfig {
    private final Set<FeatureType> allowedTypes;
    private final Map<String, Object> urlTemplates;

    public RuntimeConfig(Set<FeatureType> allowedTypes, Map<String, Object> urlTemplates) {
        // Both arguments must be non-null, since the copy constructors throw NullPointerException
        // on null.
        this.allowedTypes = new HashSet<FeatureType>(allowedTypes);
        this.urlTemplates = new HashMap<String, Object>(urlTemplates);
    }

    public RuntimeConfig getOptions() {
        return this;
    }

    public Set<FeatureType> getAllowedTypes() {
        // Returns the internal set itself, so changes made through it alter this config.
        return allowedTypes;
    }

    public Map<String, Object> urlTemplates() {
        return urlTemplates;
    }
}
