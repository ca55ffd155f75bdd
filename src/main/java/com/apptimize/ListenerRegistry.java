/*
 * Holds the tracker given at construction and adds each registered listener to it directly, with
 * no checks of its own.
 */
package com.apptimize;

/**
 * Registers the dashboard connection's callback with the activity tracker.
 */
public class ListenerRegistry {
    private final ActivityListenerRegistry tracker;

    public ListenerRegistry(ActivityListenerRegistry tracker) {
        this.tracker = tracker;
    }

    void register(CallbackListener listener) {
        tracker.addListener(listener);
    }
}
