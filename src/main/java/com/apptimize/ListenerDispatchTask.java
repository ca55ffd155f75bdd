/*
 * Task that hands a ListenerNotifier built around itself to Dispatcher under the results
 * controller's tag.
 */
package com.apptimize;

class ListenerDispatchTask extends Task {
  final ResultsController controller;

  ListenerDispatchTask(ResultsController controller) {
    super();
    this.controller = controller;
  }

  @Override
  public void run() {
    Dispatcher.dispatch(ResultsController.TAG, new ListenerNotifier(this));
  }
}
