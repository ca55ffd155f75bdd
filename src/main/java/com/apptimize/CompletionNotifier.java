/*
 * Takes the request's callbacks out of the loader's map before running them, so they run at most
 * once and a second notifier for the same id finds nothing.
 */
package com.apptimize;

import java.util.List;

/** Runs the callbacks waiting for an image request once all of its URIs are ready. */
class CompletionNotifier extends Task {
    final ImageLoader loader;
    final int requestId;

    CompletionNotifier(ImageLoader loader, int requestId) {
        this.loader = loader;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        List<Task> callbacks = loader.callbacksByRequest.remove(requestId);
        // Null when the id was never registered or was already handled.
        if (callbacks != null) {
            for (Task callback : callbacks) {
                callback.run();
            }
        }
    }
}
