/*
 * A Task that calls onExperimentsProcessed on each listener in list order.
 */
package com.apptimize;

import java.util.List;

class ProcessedNotifyRunnable extends Task {
    final ExperimentManager manager;
    final List<Apptimize.OnExperimentsProcessedListener> listeners;

    ProcessedNotifyRunnable(ExperimentManager manager, List<Apptimize.OnExperimentsProcessedListener> listeners) {
        this.manager = manager;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        for (Apptimize.OnExperimentsProcessedListener listener : listeners) {
            listener.onExperimentsProcessed();
            // When DebugFlags.enabled is set, only the first listener is called before the loop
            // stops.
            if (DebugFlags.enabled) break;
        }
    }
}
