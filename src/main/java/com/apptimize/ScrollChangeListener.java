package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final ViewBindingManager owner;

    ScrollChangeListener(ViewBindingManager owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        this.owner.bindingSync.schedule();
    }
}
