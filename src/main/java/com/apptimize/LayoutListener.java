/*
 * On every global layout of the tree, clears the tracker's bindings while the view is still
 * reachable. The weak reference keeps the listener from holding the view alive.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/** On each layout of the view: puts back the bound values the view lost. */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewTracker tracker;
    final WeakReference<View> view;

    LayoutListener(ViewTracker tracker, View view) {
        this.tracker = tracker;
        this.view = new WeakReference<>(view);
    }

    @Override
    public void onGlobalLayout() {
        // Once the view has been collected, the callback does nothing.
        if (view.get() != null) {
            tracker.clearBindings();
        }
    }
}
