/*
 * A Task whose run calls save on the PersistenceManager it was given at construction.
 */
package com.apptimize;

class PersistenceSaveTask extends Task {
  final PersistenceManager manager;

  PersistenceSaveTask(PersistenceManager manager) {
    super();
    this.manager = manager;
  }

  @Override
  public void run() {
    this.manager.save();
  }
}
