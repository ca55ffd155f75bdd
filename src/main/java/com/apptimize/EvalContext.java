/*
 * Gathers the lookup, settings, server settings, feature flags, session entries, groups and server
 * options one evaluation needs, replacing each null argument with an empty default so no getter
 * returns null. The constructor merges the maps into one read-only parameters map; without builds
 * a copy minus prefixed settings, and attribute searches settings under the attribute prefixes.
 */
package com.apptimize;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// The values targeting rules are evaluated against
public class EvalContext {
    private final ValueLookup lookup;
    private final Map<String, Object> settings;
    private final Map<String, Object> serverSettings;
    private final Map<String, Boolean> featureFlags;
    private final List<Map<String, Object>> sessionEntries;
    private final Map<String, Set<String>> groups;
    private final RuntimeConfig options;
    private final int environmentId;
    private final Map<String, Object> parameters;

    public EvalContext(ValueLookup lookup, Map<String, Object> settings, Map<String, Object> serverSettings, Map<String, Boolean> featureFlags,
                       List<Map<String, Object>> sessionEntries, Map<String, Set<String>> groups, RuntimeConfig options, int environmentId) {
        this.lookup = lookup != null ? lookup : new MapLookup(Collections.<String, Object>emptyMap());
        this.settings = settings != null ? settings : Collections.<String, Object>emptyMap();
        this.serverSettings = serverSettings != null ? serverSettings : Collections.<String, Object>emptyMap();
        this.featureFlags = featureFlags != null ? featureFlags : Collections.<String, Boolean>emptyMap();
        this.sessionEntries = sessionEntries != null ? sessionEntries : Collections.<Map<String, Object>>emptyList();
        this.groups = groups != null ? groups : Collections.<String, Set<String>>emptyMap();
        this.options = options != null ? options : noOptions();
        this.environmentId = environmentId;
        // Later putAll calls override earlier ones: lookup values, then groups, feature flags,
        // server settings, settings. A key valued 1 in the lookup and 2 in settings reads 2 in
        // parameters. The merged map is a copy, so later changes to the source maps don't show in
        // it.
        Map<String, Object> all = new HashMap<>(this.lookup.getValues());
        all.putAll(this.groups);
        all.putAll(this.featureFlags);
        all.putAll(this.serverSettings);
        all.putAll(this.settings);
        this.parameters = Collections.unmodifiableMap(all);
    }

    public ValueLookup lookup() {
        return lookup;
    }

    private static RuntimeConfig noOptions() {
        return new RuntimeConfig(EnumSet.noneOf(FeatureType.class), Collections.<String, Object>emptyMap());
    }

    // The server's options (URL templates of the conditions)
    public RuntimeConfig config() {
        return options;
    }

    public Map<String, Object> parameters() {
        return parameters;
    }

    public int environmentId() {
        return environmentId;
    }

    public Map<String, Object> settings() {
        return settings;
    }

    public List<Map<String, Object>> sessionEntries() {
        return sessionEntries;
    }

    // This context without the settings stored under the given prefixes
    EvalContext without(List<KeyPrefix> prefixes) {
        // Only settings and serverSettings are stripped; feature flags, groups and lookup values
        // stay, and parameters is rebuilt from the stripped maps.
        return new EvalContext(lookup, strip(settings, prefixes), strip(serverSettings, prefixes), featureFlags,
                sessionEntries, groups, options, environmentId);
    }

    private static Map<String, Object> strip(Map<String, Object> values, List<KeyPrefix> prefixes) {
        Map<String, Object> kept = new HashMap<>(values);
        for (KeyPrefix prefix : prefixes) {
            // Removal goes through the iterator, which avoids a ConcurrentModificationException; a
            // key counts as under a prefix when getUnqualifiedKey returns non-null for it.
            for (Iterator<String> keys = kept.keySet().iterator(); keys.hasNext(); ) {
                if (prefix.getUnqualifiedKey(keys.next()) != null) {
                    keys.remove();
                }
            }
        }
        return kept;
    }

    // A setting stored under one of the attribute prefixes (user's first), or null
    Object attribute(String key) {
        KeyPrefix[] prefixes = {KeyPrefix.USER_ATTRIBUTES, KeyPrefix.PROVIDED_ATTRIBUTES, KeyPrefix.ATTRIBUTES};
        for (KeyPrefix prefix : prefixes) {
            // Only settings are searched, not serverSettings; a key present with a null value
            // counts as missing and the next prefix is tried.
            Object value = settings.get(prefix.getPrefix() + key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    // A ValueLookup over a plain map
    static class MapLookup implements ValueLookup {
        private final Map<String, Object> values;

        MapLookup(Map<String, Object> values) {
            // The map is copied and wrapped, so the caller's map can change afterwards without
            // affecting lookups.
            this.values = Collections.unmodifiableMap(new HashMap<>(values));
        }

        @Override
        public Object get(String key) {
            return values.get(key);
        }

        @Override
        public boolean contains(String key) {
            // containsKey tells a key mapped to null apart from a missing one, which get cannot.
            return values.containsKey(key);
        }

        @Override
        public Map<String, Object> getValues() {
            return values;
        }
    }
}
