package com.apptimize;

import android.view.View;

/** While the app is being set up from the dashboard: a changed view hierarchy is sent again. */
class SetupNodeListener {
    final LogSession this$0;

    SetupNodeListener(LogSession session, AccessMarker marker) {
        this.this$0 = session;
    }

    void onChanged(View parent) {
        this$0.bindingSync.schedule();
    }
}
