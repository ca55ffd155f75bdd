/*
 * setSetupInBackground records one of three modes in mode, and runSynchronously, defer and submit
 * carry out each way of running the work.
 */
package com.apptimize;

/**
 * Decides how the setup work runs: in place, posted to the main thread, or on a thread of its own.
 */
class Diagnostics {
    static volatile SetupMode mode = SetupMode.SYNCHRONOUS;

    /**
     * Background wins; otherwise work requested on the main thread runs in place, and from any
     * other thread is posted to the main thread.
     */
    static void setSetupInBackground(boolean inBackground) {
        if (inBackground) {
            mode = SetupMode.SUBMITTED;
        } else if (AppUtils.isOnMainThread()) {
            mode = SetupMode.SYNCHRONOUS;
        } else {
            mode = SetupMode.DEFERRED;
        }
    }

    static void runSynchronously(SetupWork work) {
        work.run();
    }

    static void defer(SetupWork work) {
        AppUtils.runOnMainThread(work);
    }

    /**
     * Each call starts a new daemon thread, which won't keep the process alive, at the given
     * priority.
     */
    static void submit(SetupWork work, int priority) {
        Thread thread = new Thread(new InterceptingRunnable(work), "");
        thread.setPriority(priority);
        thread.setDaemon(true);
        thread.start();
    }
}
