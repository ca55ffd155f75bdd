/*
 * Holds a handler, a name and two checksum values, and when run dispatches a CallbackTask wrapping
 * this task under MessageHandler.tag.
 */
package com.apptimize;

class ChecksumTask extends Task {

    final MessageHandler handler;
    final String name;
    final long msgChecksum;
    final long myChecksum;

    ChecksumTask(MessageHandler handler, String name, long msgChecksum, long myChecksum) {
        super();
        this.handler = handler;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(MessageHandler.tag, new CallbackTask(this));
    }

}
