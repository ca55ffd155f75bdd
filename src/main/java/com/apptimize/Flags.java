/*
 * Works out a view's offset within its window and packs its state into bit flags.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;

/** A view's place in its window and its state bits, for the view descriptions. */
class Flags {
    static final int VISIBLE = 1;
    static final int ENABLED = 2;
    static final int CLICKABLE = 4;
    static final int FOCUSED = 8;
    static final int SELECTED = 16;

    /** What to add to the view's left/top to get its place in the window. */
    static Point getOffset(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // For example, a view in the window at (100, 250) with left 20 and top 50 gives an offset
        // of (80, 200).
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    static int describe(View view) {
        // Each true state adds its own bit; for example, a visible, clickable view that is neither
        // enabled, focused nor selected gives 1 | 4 = 5.
        return (view.getVisibility() == View.VISIBLE ? VISIBLE : 0) | (view.isEnabled() ? ENABLED : 0)
                | (view.isClickable() ? CLICKABLE : 0) | (view.isFocused() ? FOCUSED : 0) | (view.isSelected() ? SELECTED : 0);
    }
}
