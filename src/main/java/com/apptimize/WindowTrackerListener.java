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
        LogSession.access$3400(this$0, window, root);
    }

    @Override
    public void unbindView(ValueHolder window) {
        LogSession.access$3500(this$0, window);
    }
}
