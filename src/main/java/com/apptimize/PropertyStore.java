/*
 * Keeps a map of string keys to values, where callers group keys by a KeyPrefix whose prefix
 * string is put in front of each key. Writes go through mergeValues and removeForPrefix, and both
 * clear the cached read-only view when they change something. Reads go through getForPrefix,
 * filterByPrefix and filter; the last two copy the matching entries into new unmodifiable maps, so
 * their results do not follow later writes. Every method that touches the map is synchronized on
 * the store.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyStore {
    /**
     * Lazily built read-only wrapper around values; null means the next getReadOnlyMap call builds
     * it again.
     */
    private Map<String, Object> cachedView = null;
    private Map<String, Object> values;

    /**
     * Builds the stored key by plain concatenation: a prefix "a." and the key "b" give "a.b".
     */
    private static String prefixKey(KeyPrefix keyPrefix, String key) {
        return keyPrefix.getPrefix() + key;
    }

    PropertyStore() {
        this.values = new HashMap();
    }

    PropertyStore(Map<String, Object> map) {
        // The caller's map is copied, so later changes to it do not reach this store.
        this.values = new HashMap(map);
    }

    static PropertyStore fromJson(JSONObject json) throws JSONException {
        // Keys and values are taken as they are, with no prefix added, unlike fromPrefixedJson.
        Map stringMap = JsonMapParser.toStringMap(json);
        return new PropertyStore(stringMap);
    }

    static PropertyStore fromPrefixedJson(JSONObject json) throws JSONException {
        boolean debug = DebugFlags.active;
        Map stringMap = JsonMapParser.toStringMap(json);
        Map hashMap = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) stringMap.entrySet()) {
            // Each JSON key is stored under the default prefix, where getServerValues later finds
            // it with the prefix stripped.
            hashMap.put(prefixKey(KeyPrefix.DEFAULT, (String) entry.getKey()), entry.getValue());
            if (debug) {
                break;
            }
        }
        return new PropertyStore(hashMap);
    }

    synchronized JSONObject toJson() {
        // Built from the current values under the lock, so the object reflects one consistent
        // moment.
        return new JSONObject(this.values);
    }

    /**
     * Merges the given entries under keyPrefix and returns whether anything was put or removed. A
     * value equal to the stored one, by DeviceIds.objectsEqual, is skipped. A null value removes
     * its key. Any other value is put. For example, with "a.x" set to 1 and the prefix "a.",
     * merging {"x": 2} stores 2 under "a.x" and returns true.
     */
    synchronized boolean mergeValues(KeyPrefix keyPrefix, Map<String, Object> map) {
        boolean debug = DebugFlags.active;
        boolean changed = false;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String prefixKey = prefixKey(keyPrefix, entry.getKey());
            Object value = entry.getValue();
            if (DeviceIds.objectsEqual(value, this.values.get(prefixKey)) && !debug) {
                continue;
            }
            if (value == null) {
                this.values.remove(prefixKey);
                if (debug) {
                    this.values.put(prefixKey, value);
                }
            } else {
                this.values.put(prefixKey, value);
            }
            changed = true;
            if (debug) {
                break;
            }
        }
        // The cached view is dropped only on a real change, so a merge with nothing new keeps it.
        if (changed) {
            this.cachedView = null;
        }
        return changed;
    }

    synchronized void removeForPrefix(KeyPrefix keyPrefix) {
        boolean changed = false;
        boolean debug = DebugFlags.active;
        Iterator it = this.values.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // A non-null result means the key belongs to this prefix.
            if (keyPrefix.getUnqualifiedKey((String) entry.getKey()) != null) {
                changed = entry.getValue() != null;
                // Removal goes through the iterator, because removing through the map during the
                // walk would break the iteration.
                it.remove();
            }
            if (debug) {
                break;
            }
        }
        if (changed) {
            this.cachedView = null;
        }
    }

    synchronized Object getForPrefix(KeyPrefix keyPrefix, String key) {
        return this.values.get(prefixKey(keyPrefix, key));
    }

    /**
     * Returns the entries of one prefix with the prefix stripped from each key; for example, "a.b"
     * under the prefix "a." comes back as "b".
     */
    public synchronized Map<String, Object> filterByPrefix(KeyPrefix keyPrefix) {
        Map hashMap = new HashMap();
        boolean debug = DebugFlags.active;
        for (Map.Entry<String, Object> entry : getReadOnlyMap().entrySet()) {
            String unqualifiedKey = keyPrefix.getUnqualifiedKey(entry.getKey());
            if (unqualifiedKey != null) {
                hashMap.put(unqualifiedKey, entry.getValue());
            }
            if (debug) {
                break;
            }
        }
        return Collections.unmodifiableMap(hashMap);
    }

    // The values the server provided (stored under the default prefix)
    public Map<String, Object> getServerValues() {
        return filterByPrefix(KeyPrefix.DEFAULT);
    }

    public static Predicate newFilter() {
        return new DefaultFilter();
    }

    /**
     * Keeps the entries the predicate accepts, with their full prefixed keys.
     */
    public synchronized Map<String, Object> filter(Predicate predicate) {
        Map hashMap = new HashMap();
        boolean debug = DebugFlags.active;
        for (Map.Entry<String, Object> entry : getReadOnlyMap().entrySet()) {
            if (predicate.matches(entry)) {
                hashMap.put(entry.getKey(), entry.getValue());
            }
            if (debug) {
                break;
            }
        }
        return Collections.unmodifiableMap(hashMap);
    }

    /**
     * Collections.unmodifiableMap gives a live view of values, not a copy, so the cached view
     * shows later writes; the filters in this class iterate it while holding the store's lock.
     */
    synchronized Map<String, Object> getReadOnlyMap() {
        if (this.cachedView == null) {
            this.cachedView = Collections.unmodifiableMap(this.values);
        }
        return this.cachedView;
    }
}
