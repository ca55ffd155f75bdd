/*
 * Calls restore on the PostManager after PostManager.checkThread has been called for it.
 */
package com.apptimize;

class StartupTask extends Task {

    final PostManager manager;

    StartupTask(PostManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void run() {
        PostManager.checkThread(manager);
        manager.restore();
    }
}
