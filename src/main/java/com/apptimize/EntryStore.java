/*
 * Groups request builders by key until takeAll hands them all back at once and empties the store;
 * both methods share the instance lock.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Keeps request entries under a key while they cannot be posted.
class EntryStore {
    private final Map<String, List<RequestBuilder>> entries = new HashMap<String, List<RequestBuilder>>();

    synchronized void append(String key, RequestBuilder builder, EntryStore flushing) {
        // A caller passing this same store as flushing has the builder dropped, not stored.
        if (flushing == this) {
            return;
        }
        List<RequestBuilder> list = entries.get(key);
        if (list == null) {
            list = new ArrayList<RequestBuilder>();
            entries.put(key, list);
        }
        list.add(builder);
    }

    synchronized List<RequestBuilder> takeAll() {
        List<RequestBuilder> all = new ArrayList<RequestBuilder>();
        for (List<RequestBuilder> list : entries.values()) {
            // Lists keep append order per key, but the order across keys follows HashMap
            // iteration.
            all.addAll(list);
        }
        entries.clear();
        return all;
    }
}
