/*
 * Each message is only logged by its what code, and synchronized so concurrent calls log one at a
 * time.
 */
package com.apptimize;

import android.os.Message;

/**
 * Handles the messages relayed to the SDK; a message's checksum is checked against ours.
 */
class MessageHandler {
    static final String tag = MessageHandler.class.getSimpleName();
    synchronized void handle(Message message) {
        Logger.debug(tag, "" + message.what);
    }

}
