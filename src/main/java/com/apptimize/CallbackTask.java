/*
 * Logs the outcome of a checksum task: a warning with both checksums when msgChecksum differs from
 * myChecksum, otherwise a debug line with the task's name.
 */
package com.apptimize;

class CallbackTask extends Task {
    final ChecksumTask task;

    CallbackTask(ChecksumTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        if (task.msgChecksum != task.myChecksum) {
            Logger.warning(MessageHandler.tag, task.name + "" + task.msgChecksum + "" + task.myChecksum);
        } else {
            Logger.debug(MessageHandler.tag, task.name);
        }
    }
}
