/*
 * Reports a completed update by calling onUpdateDone(true) on the parent ResponseParseTask's
 * runner.
 */
package com.apptimize;

class UpdateCompleteTask extends Task {

    final ResponseParseTask parent;

    UpdateCompleteTask(ResponseParseTask parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.runner.onUpdateDone(true);
    }
}
