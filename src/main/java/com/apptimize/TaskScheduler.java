/*
 * Tracks the latest scheduled run of a task on a shared executor, with every state change guarded
 * by lock. schedule only moves a run earlier, reschedule can push it later, and stop cancels the
 * current run and blocks all further scheduling. Each new run comes from scheduleTask, which
 * clears pending and wraps this scheduler in a SchedulerTrigger.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {
    final Task task;
    final Object lock = new Object();
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    boolean pending;
    private boolean stopped;

    TaskScheduler(ScheduledExecutorService executorService,
                  Task task) {
        this.executor = executorService;
        this.task = task;
    }

    public void scheduleNow() {
        this.schedule(0L);
    }

    public void schedule(long delay) {
        synchronized(this.lock) {
            if(this.stopped) {
                return;
            }

            if(this.future != null) {
                // The existing run fires no later than asked, for example 200 ms left against a
                // delay of 500; it is kept unless pending is set.
                if(this.future.getDelay(TimeUnit.MILLISECONDS) <= delay) {
                    if(!this.pending) {
                        return;
                    }
                } else {
                    // The existing run is later, for example 800 ms left against 500, so it is
                    // cancelled without interrupting and the earlier one is scheduled.
                    this.future.cancel(false);
                }
            }

            this.scheduleTask(delay);
        }
    }

    public void reschedule(long delay) {
        synchronized(this.lock) {
            if(this.stopped) {
                return;
            }

            // The comparison is the reverse of schedule: a run due sooner than the new delay is
            // cancelled, which pushes the task back.
            if(this.future != null && this.future.getDelay(TimeUnit.MILLISECONDS) < delay) {
                this.future.cancel(false);
                if (Config.mode == 0) {
                    this.scheduleTask(delay);
                    return;
                }
            }

            if(this.future == null || this.pending) {
                this.scheduleTask(delay);
            }
        }
    }

    public void stop() {
        synchronized(this.lock) {
            // Set before cancelling, so schedule and reschedule return early from then on; nothing
            // here resets it.
            this.stopped = true;
            if(this.future != null) {
                this.future.cancel(false);
                this.future = null;
            }

        }
    }

    private void scheduleTask(long delay) {
        this.pending = false;
        this.future = this.executor.schedule(new SchedulerTrigger(this), delay, TimeUnit.MILLISECONDS);
    }
}
