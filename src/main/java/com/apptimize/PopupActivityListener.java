/*
 * Handles an activity callback for a popup: it queues view records with the session's manager and
 * attaches layout listeners to the popup's root view. When the session is enabled for the
 * activity, the records and the listener binding come from the popup's view binding. Otherwise the
 * records come from viewState for the activity's popup elements, and the listeners get null.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupActivityListener extends NamedItem {
    final ValueHolder popup;
    final View root;
    private final LogSession session;

    PopupActivityListener(LogSession session, ValueHolder unbinder, View rootView) {
        this.session = session;
        this.popup = unbinder;
        this.root = rootView;
    }

    @Override
    public void onActivity(Activity activity) {
        if (this.session.isEnabledFor(activity)) {
            // getViewBinding is called once for the records and again for the listeners, with the
            // same activity, popup and root.
            this.session.manager.queueRecords(this.session.getViewBinding(activity, this.popup, this.root).toEvent());
            this.session.attachLayoutListeners(this.session.getViewBinding(activity, this.popup, this.root), this.root);
            if (!LogSession.debugFlag) {
                return;
            }
        }
        this.session.manager.queueRecords(this.session.viewState.recordsFor(this.session.getViewElements(activity, this.popup)));
        // Null tells attachLayoutListeners that no view binding goes with this root.
        this.session.attachLayoutListeners(null, this.root);
    }
}
