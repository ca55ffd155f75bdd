package com.apptimize;

import android.app.Activity;

/**
 * Connects the dashboard connection while the app is in the foreground, pauses it in the background.
 */
class CallbackListener implements ActivityListener {
    final EventUploader this$0;

    CallbackListener(EventUploader uploader, AccessMarker marker) {
        this.this$0 = uploader;
    }

    @Override
    public void onLaunched(Activity activity) {
        this$0.setPaused(false);
    }

    @Override
    public void onForeground(Activity activity) {
        this$0.setPaused(false);
    }

    @Override
    public void onBackground() {
        this$0.setPaused(true);
    }
}
