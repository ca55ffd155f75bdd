/*
 * Only RuntimeException is caught and logged, so the caller carries on; Errors still propagate.
 */
package com.apptimize;

/**
 * Runs a notification task in place; what it throws is logged under the caller's tag.
 */
class Dispatcher {
    static void dispatch(String tag, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.errorThrowable(tag, "", e);
        }
    }
}
