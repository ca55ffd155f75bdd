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
            RuleSet binding = LogSession.access$2000(this$0, object, view, index);
            this$0.eventBus.queueRecords(binding.toEvent());
            LogSession.access$1500(this$0, binding, view);
            return;
        }
        this$0.eventBus.queueRecords(this$0.viewState.recordsFor(LogSession.access$2100(this$0, object, index)));
        LogSession.access$1500(this$0, null, view);
    }
}
