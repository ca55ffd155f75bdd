/*
 * Stores a Message and a MessageHandler, and relays the message to the handler's handle method on
 * run.
 */
package com.apptimize;

import android.os.Message;

class MessageRelayTask extends Task {

    final Message message;
    final MessageHandler handler;

    MessageRelayTask(MessageHandler handler, Message message) {
        super();
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void run() {
        handler.handle(message);
    }
}
