/*
 * cancelled is volatile, so a cancel made on one thread is visible on all others.
 */
package com.apptimize;

/**
 * A listener's subscription to an event channel; cancel() ends it.
 */
class Subscription {
    private volatile boolean cancelled;

    void cancel() {
        cancelled = true;
    }
}
