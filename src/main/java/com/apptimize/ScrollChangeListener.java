/*
 * Each time the view tree reports a scroll change, the owning LogSession's binding sync is asked
 * to schedule its work.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final LogSession owner;

    ScrollChangeListener(LogSession owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        this.owner.bindingSync.schedule();
    }
}
