package com.apptimize;

/*package*/ class FlushCallback implements Notifiable {
  final LogSession logSession;

  private FlushCallback(LogSession logSession) {
    this.logSession = logSession;
  }

  @Override
  public void notifyChanged() {
    LogSession.access$4000(logSession, false);
  }

  FlushCallback(LogSession logSession, AccessMarker marker) {
    this(logSession);
  }
}
