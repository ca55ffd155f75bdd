/*
 * On each change notification, tells its LogSession to schedule a refresh, passing false.
 */
package com.apptimize;

/*package*/ class FlushCallback implements Notifiable {
  final LogSession logSession;

  private FlushCallback(LogSession logSession) {
    this.logSession = logSession;
  }

  @Override
  public void notifyChanged() {
    logSession.scheduleRefresh(false);
  }

  FlushCallback(LogSession logSession, AccessMarker marker) {
    this(logSession);
  }
}
