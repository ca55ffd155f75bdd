/*
 * Runs the wrapped task on whichever thread calls run. Only RuntimeException is caught and logged
 * with the task's name, so errors still propagate.
 */
package com.apptimize;

/**
 * Wraps a task posted to another thread; logs what it throws instead of killing that thread.
 */
class InterceptingRunnable implements Runnable {
    private final Task task;

    InterceptingRunnable(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.errorThrowable("", "" + task.getName(), e);
        }
    }
}
