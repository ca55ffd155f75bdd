/*
 * Routes stream events to a StreamRequest. Text and completion go to instance methods, while
 * bytes, status errors and exceptions go to static handlers that take the request. An exception
 * also closes the request once it is handled, and a status error passes on only the status line,
 * not the code.
 */
package com.apptimize;

class StreamCallbackAdapter implements StreamListener {
    final StreamRequest owner;

    private StreamCallbackAdapter(StreamRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onText(String line) {
        this.owner.handleText(line);
    }

    @Override
    public void onBytes(byte[] data) {
        StreamRequest.handleBytes(this.owner, data);
    }

    @Override
    public void onStatusError(int statusCode, String statusLine) {
        StreamRequest.handleStatusError(this.owner, statusLine);
    }

    @Override
    public void onFinish() {
        this.owner.finish();
    }

    @Override
    public void onException(Exception ex) {
        StreamRequest.handleException(this.owner, ex);
        this.owner.close();
    }

    StreamCallbackAdapter(StreamRequest owner, StreamRequestAccess access) {
        this(owner);
    }
}
