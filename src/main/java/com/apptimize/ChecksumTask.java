package com.apptimize;

class ChecksumTask extends Task {

    final MessageHandler handler;
    final String val$name;
    final long val$msgChecksum;
    final long val$myChecksum;

    ChecksumTask(MessageHandler messagehandler, String s, long l, long l1) {
        super();
        handler = messagehandler;
        val$name = s;
        val$msgChecksum = l;
        val$myChecksum = l1;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(MessageHandler.tag, new CallbackTask(this));
    }

}
