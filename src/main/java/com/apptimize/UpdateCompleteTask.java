package com.apptimize;

class UpdateCompleteTask extends Task {

    final ResponseParseTask parent;

    UpdateCompleteTask(ResponseParseTask responseparsetask) {
        super();
        parent = responseparsetask;
    }

    @Override
    public void run() {
        parent.runner.onUpdateDone(true);
    }
}
