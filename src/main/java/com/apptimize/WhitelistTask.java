/*
 * Passes the given set to the PostManager's setAllowed after calling PostManager.checkThread for
 * that manager.
 */
package com.apptimize;

import java.util.Set;

class WhitelistTask extends Task {

    final Set whitelist;
    final PostManager manager;

    WhitelistTask(PostManager manager, Set whitelist) {
        super();
        this.manager = manager;
        this.whitelist = whitelist;
    }

    @Override
    public void run() {
        PostManager.checkThread(manager);
        manager.setAllowed(whitelist);
    }
}
