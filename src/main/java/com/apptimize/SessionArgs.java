package com.apptimize;

import java.util.List;

/** Loads the images of the active tests' changes, then binds the changes (LogSession.scheduleRefresh). */
class SessionArgs extends Task {
    final LogSession this$0;
    final boolean refresh;

    SessionArgs(LogSession session, boolean refresh) {
        this.this$0 = session;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        List<Enrollment> enrollments = this$0.eventBus.getActiveTests();
        if (enrollments.isEmpty() && !refresh && this$0.viewState.isEmpty()) {
            return;
        }
        this$0.imageLoader.load(enrollments, new BindingsLoadedCallback(this$0, this$0.viewState.getGeneration(), enrollments));
    }
}
