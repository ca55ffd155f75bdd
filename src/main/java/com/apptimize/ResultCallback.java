/*
 * A RequestCallback for one FetchUrlsTask, built from the task's runner, a fresh empty result-code
 * holder and the task's URL hash.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// The callback of one metadata URL fetched by FetchUrlsTask.
class ResultCallback extends RequestCallback {
    final FetchUrlsTask task;

    ResultCallback(FetchUrlsTask task) {
        super(task.runner, new AtomicReference<ResultCode>(), task.urlsHash);
        this.task = task;
    }
}
