/*
 * Keeps handlers in a copy-on-write list, so an add never disturbs a loop that is already running
 * over the list.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Counts the holders of the experiment state; listeners hear each change of depth
public class ReferenceCounter {
    private final List<DepthChangeHandler> listeners = new CopyOnWriteArrayList<DepthChangeHandler>();

    public void addListener(DepthChangeHandler handler) {
        listeners.add(handler);
    }
}
