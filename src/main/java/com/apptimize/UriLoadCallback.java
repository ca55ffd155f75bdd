package com.apptimize;

/** Completion of a single image (re)load asked for by an update: the image is cached. */
class UriLoadCallback extends Task {
    final ImageLoader this$0;

    UriLoadCallback(ImageLoader loader) {
        this.this$0 = loader;
    }

    @Override
    public void run() {
        Logger.debugFallback(ImageLoader.class.getSimpleName(), "");
    }
}
