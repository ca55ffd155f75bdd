package com.apptimize;

/** Applies the session's state to every element it binds (not to those released until bound again). */
class UpdateTask extends Task {
    final LogSession this$0;

    UpdateTask(LogSession session) {
        this.this$0 = session;
    }

    @Override
    public void run() {
        for (RuleSet binding : this$0.getAllBindings()) {
            if (!binding.isReleased()) {
                binding.apply(this$0.viewState);
            }
        }
        this$0.bindingSync.schedule();
    }
}
