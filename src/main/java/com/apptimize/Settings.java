/*
 * Gives fixed defaults of 30000 ms for the timeout and 3000 ms for the interval. Both now and
 * elapsedSince go through currentTimeMillis, so a subclass that overrides it changes the clock for
 * all three.
 */
package com.apptimize;

/**
 * Timing settings of the task runner, and its clock.
 */
public class Settings {
    private long timeoutMs = 30000L;
    private long intervalMs = 3000L;

    public Settings() {
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    public long getIntervalMs() {
        return intervalMs;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public long now() {
        return currentTimeMillis();
    }

    public long elapsedSince(long start) {
        // For example, a start of 1000 with the clock at 4000 gives 3000; a start later than the
        // clock gives a negative result.
        return currentTimeMillis() - start;
    }
}
