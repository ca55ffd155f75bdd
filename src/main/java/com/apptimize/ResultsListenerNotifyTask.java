/*
 * Task that calls onResults on each listener of the parent's controller, passing the controller's
 * current state and the parent's new results.
 */
package com.apptimize;

class ResultsListenerNotifyTask extends Task {
  final ResultsNotifyTask parent;

  ResultsListenerNotifyTask(ResultsNotifyTask parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void run() {
    boolean enabled = DebugFlags.enabled;
    for(final ResultsListener listener : this.parent.controller.listeners) {
      // getState is called again for each listener.
      listener.onResults(this.parent.controller.getState(), parent.newResults);
      if(enabled) {
        break;
      }
    }
  }
}
