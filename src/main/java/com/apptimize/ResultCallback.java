package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// The callback of one metadata URL fetched by FetchUrlsTask.
class ResultCallback extends RequestCallback {
    final FetchUrlsTask task;

    ResultCallback(FetchUrlsTask task) {
        super(task.this$0, new AtomicReference<ResultCode>(), task.val$urlsHash);
        this.task = task;
    }
}
