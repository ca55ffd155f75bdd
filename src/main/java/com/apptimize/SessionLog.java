/*
 * Keeps entries in a list guarded by this object's lock; getEntries returns a new list, so callers
 * iterate a snapshot, though the maps in it are shared.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Entries recorded during this session, visible to targeting
public class SessionLog {
    private final List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();

    public synchronized List<Map<String, Object>> getEntries() {
        return new ArrayList<Map<String, Object>>(entries);
    }
}
