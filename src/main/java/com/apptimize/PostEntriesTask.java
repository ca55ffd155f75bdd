/*
 * Sends a list of posted entries over an HttpURLConnection through the PostManager, after
 * PostManager.checkThread has been called for that manager.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends Task {
	
    final List posted;
    final HttpURLConnection connection;

    PostEntriesTask(PostManager manager, List posted, HttpURLConnection connection) {
        super();
        postEntriesListener = manager;
        this.posted = posted;
        this.connection = connection;
    }

    @Override
    public void run() {
        PostManager.checkThread(postEntriesListener);
        postEntriesListener.send(posted, connection);
    }

    final PostManager postEntriesListener;
}
