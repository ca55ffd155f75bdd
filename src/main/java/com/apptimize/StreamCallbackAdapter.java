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
        StreamRequest.access$800(this.owner, data);
    }

    @Override
    public void onStatusError(int statusCode, String statusLine) {
        StreamRequest.access$900(this.owner, statusLine);
    }

    @Override
    public void onFinish() {
        this.owner.finish();
    }

    @Override
    public void onException(Exception ex) {
        StreamRequest.access$1000(this.owner, ex);
        this.owner.close();
    }

    StreamCallbackAdapter(StreamRequest owner, StreamRequestAccess access) {
        this(owner);
    }
}
