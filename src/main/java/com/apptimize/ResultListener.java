/*
 * Listener contract that reports whether it is still active and receives an Event result through
 * onResult.
 */
package com.apptimize;

public interface ResultListener {
    boolean isActive();

    void onResult(Event event);
}
