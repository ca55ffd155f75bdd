package com.apptimize;

/** A window went away: release its binding. */
class ViewRemovalTask extends Task {
    final LogSession this$0;
    final ValueHolder holder;

    ViewRemovalTask(LogSession session, ValueHolder holder) {
        this.this$0 = session;
        this.holder = holder;
    }

    @Override
    public void run() {
        RuleSet binding = this$0.viewCache.remove(holder);
        if (binding != null) {
            this$0.eventBus.removeRecords(binding.toEvent());
            binding.release();
        }
    }
}
