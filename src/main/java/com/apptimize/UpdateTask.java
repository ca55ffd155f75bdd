/*
 * Applies the session's current viewState to every binding that is not released, then schedules
 * the session's bindingSync once, after all bindings have been applied.
 */
package com.apptimize;

/** Applies the session's state to every element it binds (not to those released until bound again). */
class UpdateTask extends Task {
    final LogSession session;

    UpdateTask(LogSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        for (RuleSet binding : session.getAllBindings()) {
            if (!binding.isReleased()) {
                binding.apply(session.viewState);
            }
        }
        session.bindingSync.schedule();
    }
}
