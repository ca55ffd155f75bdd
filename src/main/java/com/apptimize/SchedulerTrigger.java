/*
 * Sets the scheduler's pending flag under its lock, then hands its task to Dispatcher; because the
 * flag is set before dispatch, it is already true when the task runs.
 */
package com.apptimize;

/**
 * Fires a TaskScheduler's task: marks the scheduler pending, then runs the task.
 */
class SchedulerTrigger implements Runnable {
    private final TaskScheduler scheduler;

    SchedulerTrigger(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        synchronized (scheduler.lock) {
            scheduler.pending = true;
        }
        Dispatcher.dispatch("", scheduler.task);
    }
}
