package com.apptimize;

class FlushTask2 extends Task {
  final PersistenceManager manager;

  FlushTask2(PersistenceManager manager) {
    super();
    this.manager = manager;
  }

  @Override
  public void run() {
    this.manager.save();
  }
}
