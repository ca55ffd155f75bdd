package com.apptimize;

import java.util.Set;

class WhitelistTask extends Task {

    final Set val$whitelist;
    final PostManager this$1;

    WhitelistTask(PostManager postmanager, Set set) {
        super();
        this$1 = postmanager;
        val$whitelist = set;
    }

    @Override
    public void run() {
        PostManager.checkThread(this$1);
        this$1.setAllowed(val$whitelist);
    }
}
