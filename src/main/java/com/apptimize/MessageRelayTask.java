package com.apptimize;

import android.os.Message;

class MessageRelayTask extends Task {

    final Message val$msg;
    final MessageHandler handler;

    MessageRelayTask(MessageHandler messagehandler, Message message) {
        super();
        handler = messagehandler;
        val$msg = message;
    }

    @Override
    public void run() {
        handler.handle(val$msg);
    }
}
