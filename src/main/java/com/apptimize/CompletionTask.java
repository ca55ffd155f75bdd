/*
 * Applies a results update to an ExperimentManager and then runs a follow-up task.
 */
package com.apptimize;

class CompletionTask extends Task {

    final ResultsV3 results;
    final Task completionCallback;
    final ExperimentManager manager;

    CompletionTask(ExperimentManager manager, ResultsV3 results, Task completionCallback) {
        super();
        this.manager = manager;
        this.results = results;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        // The update is applied first, so the callback runs against the already updated manager
        // state.
        manager.handleUpdate(results);
        completionCallback.run();
    }
}
