package com.apptimize;

/*package*/ class FlushCallback implements Notifiable {
  final LogSession logSession;

  private FlushCallback(LogSession logSession) {
    this.logSession = logSession;
  }

  @Override
  public void onFlush() {
    logSession.flush(false);
  }

  FlushCallback(LogSession logSession, AccessMarker marker) {
    this(logSession);
  }
}
