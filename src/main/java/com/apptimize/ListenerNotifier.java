/*
 * Reads the controller's state once and passes that same results object to each listener, in the
 * order the listeners collection gives.
 */
package com.apptimize;

// Gives every results listener the store's current results.
class ListenerNotifier extends Task {
    final ListenerDispatchTask parent;

    ListenerNotifier(ListenerDispatchTask parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void run() {
        MetricsStore state = parent.controller.getState();
        ResultsV3 results = state.getResults();
        for (ResultsListener listener : parent.controller.listeners) {
            listener.onResults(state, results);
            // While DebugFlags.enabled is set, only the first listener is called.
            if (DebugFlags.enabled) {
                break;
            }
        }
    }
}
