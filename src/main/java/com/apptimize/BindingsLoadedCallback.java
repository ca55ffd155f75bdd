/*
 * A task that installs freshly loaded enrollments as the session's view state on the main thread,
 * guarded by a generation number.
 */
package com.apptimize;

import java.util.List;

/** Once the changes' images are loaded: the changes become the session's state, unless another load changed it meanwhile. */
class BindingsLoadedCallback extends Task {
    final LogSession session;
    final Integer generation;
    final List<Enrollment> enrollments;

    BindingsLoadedCallback(LogSession session, Integer generation, List<Enrollment> enrollments) {
        this.session = session;
        this.generation = generation;
        this.enrollments = enrollments;
    }

    @Override
    public void run() {
        // Off the main thread it reposts itself to the session's queue and returns, so the state
        // swap only ever happens on the main thread.
        if (!AppUtils.isOnMainThread()) {
            session.taskQueue.post(this);
            return;
        }
        Integer current = session.viewState.getGeneration();
        // A null current generation accepts any load. Otherwise a load started under generation 3
        // is dropped once the state has moved on to 4.
        if (current != null && !current.equals(generation)) {
            return;
        }
        // The new state takes the next generation (null gives 1, 3 gives 4), so any other load
        // still pending from generation 3 becomes stale.
        session.viewState = ViewState.fromEnrollments(generation == null ? 1 : generation + 1, enrollments);
        session.scheduleUpdate();
    }
}
