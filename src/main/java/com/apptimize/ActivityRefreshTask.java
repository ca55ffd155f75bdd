/*
 * Task that, when run, asks MainThreadDispatcher to refresh the watcher's owner against the
 * activity the watcher expects.
 */
package com.apptimize;

class ActivityRefreshTask extends Task {
  final ActivityWatcher parent;
  ActivityRefreshTask(ActivityWatcher parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    MainThreadDispatcher.refresh(parent.owner, parent.expectedActivity);
  }
}
