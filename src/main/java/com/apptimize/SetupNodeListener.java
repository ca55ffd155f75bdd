/*
 * Each onChanged call schedules the log session's binding sync, and the view passed in is never
 * looked at.
 */
package com.apptimize;

import android.view.View;

/** While the app is being set up from the dashboard: a changed view hierarchy is sent again. */
class SetupNodeListener {
    final LogSession session;

    SetupNodeListener(LogSession session, AccessMarker marker) {
        this.session = session;
    }

    void onChanged(View parent) {
        session.bindingSync.schedule();
    }
}
