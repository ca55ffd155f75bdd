/*
 * Turns activity lifecycle events into the uploader's paused state. A launch or a return to the
 * foreground clears the pause, and going to the background sets it. Repeated calls just set the
 * same value again.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Connects the dashboard connection while the app is in the foreground, pauses it in the background.
 */
class CallbackListener implements ActivityListener {
    final EventUploader uploader;

    CallbackListener(EventUploader uploader, AccessMarker marker) {
        this.uploader = uploader;
    }

    @Override
    public void onLaunched(Activity activity) {
        uploader.setPaused(false);
    }

    @Override
    public void onForeground(Activity activity) {
        uploader.setPaused(false);
    }

    @Override
    public void onBackground() {
        uploader.setPaused(true);
    }
}
