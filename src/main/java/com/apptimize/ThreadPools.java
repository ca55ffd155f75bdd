/*
 * Points the package-wide executor at TimerSource's single-thread background executor.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

class ThreadPools {
    static ExecutorService executor = TimerSource.BACKGROUND;
}
