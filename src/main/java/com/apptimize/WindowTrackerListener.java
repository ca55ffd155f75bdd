/*
 * Adapts window callbacks to the session: a shown window and its root go to updateView, and a
 * removed window's holder goes to removeView.
 */
package com.apptimize;

import android.view.View;

/** Hands the windows shown and gone to the session. */
class WindowTrackerListener implements ViewBindingCallback {
    final LogSession session;

    WindowTrackerListener(LogSession session, AccessMarker marker) {
        this.session = session;
    }

    @Override
    public void bindView(ValueHolder window, View root) {
        session.updateView(window, root);
    }

    @Override
    public void unbindView(ValueHolder window) {
        session.removeView(window);
    }
}
