package com.apptimize;

import android.view.View;

/** An object living in an activity got its view: bind it, as its activity allows. */
class ObjectViewTask extends Task {
    final LogSession this$0;
    final Object object;
    final View view;
    final Integer index;

    ObjectViewTask(LogSession session, Object object, View view, Integer index) {
        this.this$0 = session;
        this.object = object;
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        if (Boolean.TRUE.equals(this$0.enabledByTarget.get(object))) {
            RuleSet binding = this$0.getObjectBinding(object, view, index);
            this$0.eventBus.queueRecords(binding.toEvent());
            this$0.attachLayoutListeners(binding, view);
            return;
        }
        this$0.eventBus.queueRecords(this$0.viewState.recordsFor(this$0.getObjectElements(object, index)));
        this$0.attachLayoutListeners(null, view);
    }
}
