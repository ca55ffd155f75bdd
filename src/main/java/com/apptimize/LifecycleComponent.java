/*
 * Callbacks for start, stop and resume, plus the component's cache timestamp.
 */
package com.apptimize;

public interface LifecycleComponent {
    void onStart();

    void onStop();

    void onResume();

    long getCacheTimestamp();
}
