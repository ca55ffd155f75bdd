package com.apptimize;

import android.view.View;
import android.view.ViewTreeObserver;

/** On each layout of the view: puts back the bound values the view lost. */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewTracker tracker;
    final View view;

    LayoutListener(ViewTracker tracker, View view) {
        this.tracker = tracker;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        ViewTracker.access$000(tracker);
    }
}
