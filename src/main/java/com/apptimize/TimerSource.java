/*
 * Creates two executors that are shared for the life of the process and take their threads from
 * DAEMON. SHARED runs delayed or periodic work on one thread, and BACKGROUND runs submitted work
 * one item at a time in submission order.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's shared background executors (daemon threads).
 */
class TimerSource {
    static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "");
            // Daemon threads do not keep the JVM alive once they are the only threads left.
            t.setDaemon(true);
            return t;
        }
    };

    static final ScheduledExecutorService SHARED = Executors.newScheduledThreadPool(1, DAEMON);
    static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(DAEMON);
}
