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
        PostManager._access$100(this$1);
        PostManager._access$1600(this$1, val$whitelist);
    }
}
