/*
 * A Task that reads the manager's active tests and passes them to the image loader, with a
 * BindingsLoadedCallback that carries the current generation of the view state.
 */
package com.apptimize;

import java.util.List;

/** Loads the images of the active tests' changes, then binds the changes (LogSession.scheduleRefresh). */
class SessionArgs extends Task {
    final LogSession session;
    final boolean refresh;

    SessionArgs(LogSession session, boolean refresh) {
        this.session = session;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        List<Enrollment> enrollments = session.manager.getActiveTests();
        // Skips loading only when there are no active tests, no refresh was asked for and the view
        // state is empty.
        if (enrollments.isEmpty() && !refresh && session.viewState.isEmpty()) {
            return;
        }
        session.imageLoader.load(enrollments, new BindingsLoadedCallback(session, session.viewState.getGeneration(), enrollments));
    }
}
