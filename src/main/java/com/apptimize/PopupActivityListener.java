package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupActivityListener extends NamedItem {
    final ValueHolder popup;
    final View root;
    private final ViewBindingManager manager;

    PopupActivityListener(ViewBindingManager viewBindingManager, ValueHolder unbinder, View rootView) {
        this.manager = viewBindingManager;
        this.popup = unbinder;
        this.root = rootView;
    }

    @Override
    public void onActivity(Activity activity) {
        if (ViewBindingManager.access$1300(this.manager, activity)) {
            this.manager.eventBus.post(ViewBindingManager.access$2200(this.manager, activity, this.popup, this.root).toEvent());
            ViewBindingManager.access$1500(this.manager, ViewBindingManager.access$2200(this.manager, activity, this.popup, this.root), this.root);
            if (!ViewBindingManager.debugFlag) {
                return;
            }
        }
        this.manager.eventBus.post(ViewBindingManager.access$2300(this.manager, activity, this.popup));
        ViewBindingManager.access$1500(this.manager, null, this.root);
    }
}
