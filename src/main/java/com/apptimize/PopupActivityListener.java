package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupActivityListener extends NamedItem {
    final ValueHolder popup;
    final View root;
    private final LogSession manager;

    PopupActivityListener(LogSession viewBindingManager, ValueHolder unbinder, View rootView) {
        this.manager = viewBindingManager;
        this.popup = unbinder;
        this.root = rootView;
    }

    @Override
    public void onActivity(Activity activity) {
        if (this.manager.isEnabledFor(activity)) {
            this.manager.eventBus.queueRecords(this.manager.getViewBinding(activity, this.popup, this.root).toEvent());
            this.manager.attachLayoutListeners(this.manager.getViewBinding(activity, this.popup, this.root), this.root);
            if (!LogSession.debugFlag) {
                return;
            }
        }
        this.manager.eventBus.queueRecords(this.manager.viewState.recordsFor(this.manager.getViewElements(activity, this.popup)));
        this.manager.attachLayoutListeners(null, this.root);
    }
}
