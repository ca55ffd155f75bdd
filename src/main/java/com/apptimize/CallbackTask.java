package com.apptimize;

class CallbackTask extends Task {
    final ChecksumTask this$0;

    CallbackTask(ChecksumTask task) {
        super();
        this.this$0 = task;
    }

    @Override
    public void run() {
        if (this$0.val$msgChecksum != this$0.val$myChecksum) {
            Logger.warning(MessageHandler.tag, this$0.val$name + "" + this$0.val$msgChecksum + "" + this$0.val$myChecksum);
        } else {
            Logger.debug(MessageHandler.tag, this$0.val$name);
        }
    }
}
