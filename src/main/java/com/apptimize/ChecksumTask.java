package com.apptimize;

class ChecksumTask extends Task {

    final MessageHandler handler;
    final String val$name;
    final long val$msgChecksum;
    final long val$myChecksum;

    ChecksumTask(MessageHandler handler, String name, long msgChecksum, long myChecksum) {
        super();
        this.handler = handler;
        val$name = name;
        val$msgChecksum = msgChecksum;
        val$myChecksum = myChecksum;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(MessageHandler.tag, new CallbackTask(this));
    }

}
