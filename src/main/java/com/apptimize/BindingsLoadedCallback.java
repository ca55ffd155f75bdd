package com.apptimize;

import java.util.List;

/** Once the changes' images are loaded: the changes become the session's state, unless another load changed it meanwhile. */
class BindingsLoadedCallback extends Task {
    final LogSession this$0;
    final Integer generation;
    final List<Enrollment> enrollments;

    BindingsLoadedCallback(LogSession session, Integer generation, List<Enrollment> enrollments) {
        this.this$0 = session;
        this.generation = generation;
        this.enrollments = enrollments;
    }

    @Override
    public void run() {
        if (!AppUtils.isOnMainThread()) {
            this$0.taskQueue.post(this);
            return;
        }
        Integer current = this$0.viewState.getGeneration();
        if (current != null && !current.equals(generation)) {
            return;
        }
        this$0.viewState = ViewState.fromEnrollments(generation == null ? 1 : generation + 1, enrollments);
        this$0.scheduleUpdate();
    }
}
