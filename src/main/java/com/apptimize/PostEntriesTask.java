package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends Task {
	
    final List val$postedEntries;
    final HttpURLConnection val$httpURLConnection;

    PostEntriesTask(PostManager postmanager, List list, HttpURLConnection httpurlconnection) {
        super();
        postEntriesListener = postmanager;
        val$postedEntries = list;
        val$httpURLConnection = httpurlconnection;
    }

    @Override
    public void run() {
        PostManager.checkThread(postEntriesListener);
        postEntriesListener.send(val$postedEntries, val$httpURLConnection);
    }

    final PostManager postEntriesListener;
}
