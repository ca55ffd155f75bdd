/*
 * Task that holds a source and target StoreHandle, a callback for the other-process case and the
 * controller. On run it wraps itself in a TransferAction and passes that to Dispatcher under the
 * controller's tag, so the transfer work happens in the action.
 */
package com.apptimize;

class TransferTask extends Task {
  final StoreHandle from;
  final StoreHandle to;
  final OtherProcessCallback onOtherProcess;
  final ResultsController controller;

  TransferTask(
    ResultsController controller,
    StoreHandle from,
    StoreHandle to,
    OtherProcessCallback onOtherProcess
  ) {
    super();
    this.controller = controller;
    this.from = from;
    this.to = to;
    this.onOtherProcess = onOtherProcess;
  }

  @Override
  public void run() {
    Dispatcher.dispatch(ResultsController.TAG, new TransferAction(this));
  }
}
