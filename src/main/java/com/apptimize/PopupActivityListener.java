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
        if (LogSession.access$1300(this.manager, activity)) {
            this.manager.eventBus.queueRecords(LogSession.access$2200(this.manager, activity, this.popup, this.root).toEvent());
            LogSession.access$1500(this.manager, LogSession.access$2200(this.manager, activity, this.popup, this.root), this.root);
            if (!LogSession.debugFlag) {
                return;
            }
        }
        this.manager.eventBus.queueRecords(this.manager.viewState.recordsFor(LogSession.access$2300(this.manager, activity, this.popup)));
        LogSession.access$1500(this.manager, null, this.root);
    }
}
