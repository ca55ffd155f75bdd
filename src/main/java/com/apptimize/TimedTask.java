/*
 * Bundles what a delayed run needs: the scheduled executor, the task, an optional boxed delay in
 * milliseconds and the settings.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;

/**
 * A task to run after a delay (the settings' interval when none is given).
 */
public class TimedTask {
    private final ScheduledExecutorService executor;
    private final Task task;
    private final Long delayMs;
    private final Settings settings;

    TimedTask(ScheduledExecutorService executor, Task task, Long delayMs, Settings settings) {
        this.executor = executor;
        this.task = task;
        this.delayMs = delayMs;
        this.settings = settings;
    }
}
