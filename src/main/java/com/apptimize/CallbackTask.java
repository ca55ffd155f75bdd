package com.apptimize;

class CallbackTask extends Task {
    final ChecksumTask task;

    CallbackTask(ChecksumTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        if (task.val$msgChecksum != task.val$myChecksum) {
            Logger.warning(MessageHandler.tag, task.val$name + "" + task.val$msgChecksum + "" + task.val$myChecksum);
        } else {
            Logger.debug(MessageHandler.tag, task.val$name);
        }
    }
}
