package com.apptimize;

class StartupTask extends Task {

    final PostManager this$1;

    StartupTask(PostManager postmanager) {
        super();
        this$1 = postmanager;
    }

    @Override
    public void run() {
        PostManager.checkThread(this$1);
        this$1.restore();
    }
}
