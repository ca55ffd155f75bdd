/*
 * disableStrictMode keeps, in a per-thread slot, the previous policy that allowThreadDiskReads
 * returns, and restoreStrictMode puts it back, so both calls must happen on the same thread.
 */
package com.apptimize;

import android.os.StrictMode;

/**
 * Lifts the thread's StrictMode policy around reflective reads, then puts it back.
 */
class StrictModeHelper {
    private static final ThreadLocal<StrictMode.ThreadPolicy> saved = new ThreadLocal<>();

    static boolean disableStrictMode() {
        // A second disable before a restore overwrites the slot, so the restore returns to the
        // policy in force just before that second call.
        saved.set(StrictMode.allowThreadDiskReads());
        return true;
    }

    static void restoreStrictMode() {
        StrictMode.ThreadPolicy policy = saved.get();
        // Without a saved policy, restore does nothing, and removing the slot makes a repeated
        // restore a no-op as well.
        if (policy != null) {
            StrictMode.setThreadPolicy(policy);
            saved.remove();
        }
    }
}
