/*
 * Records, under the class lock, the wall-clock time of the latest markStarted call.
 */
package com.apptimize;

class SessionState {
    static long startedAt;

    static synchronized void markStarted() {
        startedAt = System.currentTimeMillis();
    }
}
