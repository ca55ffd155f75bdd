/*
 * Holds connection timing in milliseconds; the no-argument constructor uses a 10000 ms connect
 * timeout and a 5000 ms retry delay.
 */
package com.apptimize;

/**
 * Options of the dashboard connection: how long to wait for a connection and before connecting again.
 */
public class ConnectionOptions {
    final int connectTimeoutMs;
    final long retryDelayMs;

    public ConnectionOptions() {
        this(10000, 5000L);
    }

    public ConnectionOptions(int connectTimeoutMs, long retryDelayMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.retryDelayMs = retryDelayMs;
    }
}
