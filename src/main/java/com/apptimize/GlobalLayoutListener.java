package com.apptimize;

import android.view.ViewTreeObserver;

/** On each layout of a bound window: binds the views it gained (to the window's element, unless released). */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LogSession this$0;
    final RuleSet binding;

    GlobalLayoutListener(LogSession session, RuleSet binding) {
        this.this$0 = session;
        this.binding = binding;
    }

    @Override
    public void onGlobalLayout() {
        if (binding != null && !binding.isReleased()) {
            binding.apply(this$0.viewState);
        }
        this$0.bindingSync.schedule();
    }
}
