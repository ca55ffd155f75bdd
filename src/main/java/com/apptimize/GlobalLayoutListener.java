package com.apptimize;

import android.view.ViewTreeObserver;

/** On each layout of a bound window: binds the views it gained. */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LogSession this$0;

    GlobalLayoutListener(LogSession session) {
        this.this$0 = session;
    }

    @Override
    public void onGlobalLayout() {
        this$0.scheduleUpdate();
    }
}
