/*
 * Executor adapter: each command is wrapped in a Runnable that, on the scheduler's thread, passes
 * it to Dispatcher.dispatch. execute itself returns once the wrapper is submitted.
 */
package com.apptimize;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs work on the given scheduler's threads, logging what a task throws.
 */
class AsyncExecutor implements Executor {
    private final ScheduledExecutorService executor;

    AsyncExecutor(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void execute(final Runnable command) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Dispatcher.dispatch("", command);
            }
        });
    }
}
