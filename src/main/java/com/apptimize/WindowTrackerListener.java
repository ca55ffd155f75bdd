package com.apptimize;

import android.view.View;

/** Hands the windows shown and gone to the session. */
class WindowTrackerListener implements ViewBindingCallback {
    final LogSession this$0;

    WindowTrackerListener(LogSession session, AccessMarker marker) {
        this.this$0 = session;
    }

    @Override
    public void bindView(ValueHolder window, View root) {
        this$0.updateView(window, root);
    }

    @Override
    public void unbindView(ValueHolder window) {
        this$0.removeView(window);
    }
}
