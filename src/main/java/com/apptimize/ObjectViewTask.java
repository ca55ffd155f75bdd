/*
 * Queues the records for an activity-owned object's view and attaches layout listeners to that
 * view.
 */
package com.apptimize;

import android.view.View;

/** An object living in an activity got its view: bind it, as its activity allows. */
class ObjectViewTask extends Task {
    final LogSession session;
    final Object object;
    final View view;
    final Integer index;

    ObjectViewTask(LogSession session, Object object, View view, Integer index) {
        this.session = session;
        this.object = object;
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        // Only an explicit TRUE for the object takes the binding path; null or false fall through.
        if (Boolean.TRUE.equals(session.enabledByTarget.get(object))) {
            RuleSet binding = session.getObjectBinding(object, view, index);
            session.manager.queueRecords(binding.toEvent());
            session.attachLayoutListeners(binding, view);
            return;
        }
        // Otherwise only the object's existing elements are recorded, and the listeners are
        // attached with no binding.
        session.manager.queueRecords(session.viewState.recordsFor(session.getObjectElements(object, index)));
        session.attachLayoutListeners(null, view);
    }
}
