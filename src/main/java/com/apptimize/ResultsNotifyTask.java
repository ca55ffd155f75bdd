/*
 * Task that hands a ResultsListenerNotifyTask for these results to Dispatcher under the
 * controller's tag, so listeners are notified by that dispatched task, not here.
 */
package com.apptimize;

class ResultsNotifyTask extends Task {
  final ResultsV3 newResults;
  final ResultsController controller;

  ResultsNotifyTask(final ResultsController controller, final ResultsV3 newResults) {
    super();
    this.controller = controller;
    this.newResults = newResults;
  }

  @Override
  public void run() {
    Dispatcher.dispatch(ResultsController.TAG, new ResultsListenerNotifyTask(this));
  }
}
