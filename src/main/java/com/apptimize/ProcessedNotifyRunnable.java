package com.apptimize;

import java.util.List;

class ProcessedNotifyRunnable extends Task {
    final ExperimentManager this$0;
    final List<Apptimize.OnExperimentsProcessedListener> val$listeners;

    ProcessedNotifyRunnable(ExperimentManager manager, List<Apptimize.OnExperimentsProcessedListener> listeners) {
        this.this$0 = manager;
        this.val$listeners = listeners;
    }

    @Override
    public void run() {
        for (Apptimize.OnExperimentsProcessedListener listener : val$listeners) {
            listener.onExperimentsProcessed();
            if (DebugFlags.enabled) break;
        }
    }
}
