package com.apptimize;

class StartupTask extends Task {

    final PostManager this$1;

    StartupTask(PostManager postmanager) {
        super();
        this$1 = postmanager;
    }

    @Override
    public void run() {
        PostManager._access$100(this$1);
        PostManager._access$800(this$1);
    }
}
