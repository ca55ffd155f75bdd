/*
 * Reacts to each global layout of a window: a binding that is present and not released is applied
 * to the session's view state. The session's binding sync is then scheduled in every case.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

/** On each layout of a bound window: binds the views it gained (to the window's element, unless released). */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LogSession session;
    final RuleSet binding;

    GlobalLayoutListener(LogSession session, RuleSet binding) {
        this.session = session;
        this.binding = binding;
    }

    @Override
    public void onGlobalLayout() {
        if (binding != null && !binding.isReleased()) {
            binding.apply(session.viewState);
        }
        // This runs even with a null or released binding.
        session.bindingSync.schedule();
    }
}
