/*
 * A Task whose run writes one debug log entry under ImageLoader's simple class name.
 */
package com.apptimize;

/** Completion of a single image (re)load asked for by an update: the image is cached. */
class UriLoadCallback extends Task {
    final ImageLoader loader;

    UriLoadCallback(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        Logger.debugFallback(ImageLoader.class.getSimpleName(), "");
    }
}
