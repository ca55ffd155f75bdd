/*
 * Lifecycle calls and a connection state; markChanged does nothing unless an implementation
 * overrides it.
 */
package com.apptimize;

public interface StoreLock {
    void onResume();

    void onPause();

    void onDestroy();

    long getConnectionState();

    default void markChanged() {
    }
}
