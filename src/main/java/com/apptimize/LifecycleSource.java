/*
 * Lets a callback register for activity lifecycle events from one source.
 */
package com.apptimize;

interface LifecycleSource {
    void register(ActivityLifecycleCallback callback);
}
