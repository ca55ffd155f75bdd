/*
 * Runs a new NotifyListenersTask on the calling thread each time, passing itself to the task.
 */
package com.apptimize;

class ListenerNotifyRunnable implements Runnable {
    final ExperimentManager manager;

    ListenerNotifyRunnable(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        new NotifyListenersTask(this).run();
    }
}
