/*
 * Holds the user's groups as a map from name to set of members and hands out a criteria provider
 * that is built on this source. Reads happen under the object's lock.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// The groups the user belongs to; a change of them makes the manager refresh
public class ExperimentSource {
    private final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
    private final String sourceInfo;
    private SourceChangeHandler listener;

    public ExperimentSource(String sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public synchronized void setListener(SourceChangeHandler handler) {
        this.listener = handler;
    }

    public GroupMapProvider getCriteriaSource() {
        // Each call builds a new provider over this same source.
        return new GroupMapProvider(this);
    }

    public String getSourceInfo() {
        return sourceInfo;
    }

    public synchronized Map<String, Set<String>> getGroups() {
        // The copy is shallow: the outer map is new, but the sets inside are shared with this
        // source.
        return new HashMap<String, Set<String>>(groups);
    }
}
