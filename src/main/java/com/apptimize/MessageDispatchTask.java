package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends Task {

    final Message val$msg;
    final MessageHandler handler;

    MessageDispatchTask(MessageHandler messagehandler, Message message) {
        super();
        handler = messagehandler;
        val$msg = message;
    }

    @Override
    public void run() {
        handler.handle(val$msg);
    }
}
