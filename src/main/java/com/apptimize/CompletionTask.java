package com.apptimize;

class CompletionTask extends Task {

    final ResultsV3 val$resultsV3;
    final Task val$completionCallback;
    final ExperimentManager this$0;

    CompletionTask(ExperimentManager experimentmanager, ResultsV3 resultsv3, Task task) {
        super();
        this$0 = experimentmanager;
        val$resultsV3 = resultsv3;
        val$completionCallback = task;
    }

    @Override
    public void run() {
        this$0.handleUpdate(val$resultsV3);
        val$completionCallback.run();
    }
}
