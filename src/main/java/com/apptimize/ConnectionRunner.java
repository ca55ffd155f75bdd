/*
 * pending counts outstanding fetches: updateProgress raises it, handleEnd lowers it, and the call
 * that brings it to zero runs finish. updated records whether the round succeeded, set by a 304
 * reply or by onUpdateDone; finish reads and clears it to pick the next delay from the current
 * AppConfig. One scheduled task, built once with a digest of the URL list, does the fetching and
 * is rescheduled by finish.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Fetches the experiment metadata from the metadata URLs and hands it to the manager;
// runs again after the refresh interval, or after the retry interval when no update came.
class ConnectionRunner {
    static final String TAG = "";

    // Looks at a response first; when it handled the response, no metadata update follows.
    interface Parser {
        void parse(JSONObject response) throws JSONException, ConfigException;

        boolean isHandled();
    }

    final ExperimentManager manager;
    final TaskRunner storeOwner;
    Parser parser;
    private final TaskScheduler fetchScheduler;
    private final Task completion;
    private AppConfig appConfig = AppConfig.DEFAULT;
    private int pending;
    private boolean updated;

    ConnectionRunner(TaskRunner storeOwner, ExperimentManager manager, ApiClient apiClient, List<String> urls, Task completion) {
        this.storeOwner = storeOwner;
        this.manager = manager;
        this.completion = completion;
        this.fetchScheduler = storeOwner.getScheduler().createTask(
                new FetchUrlsTask(this, urls, apiClient, ConfigHasher.digestOfLists(urls, null, null, null)));
    }

    // Fetches now (again).
    void restart() {
        fetchScheduler.scheduleNow();
    }

    synchronized void setAppConfig(AppConfig config) {
        appConfig = config;
    }

    synchronized void updateProgress() {
        pending++;
    }

    void handleBegin() {
        Logger.debug(TAG, "");
    }

    synchronized void onConnected(HttpURLConnection connection) {
        try {
            // A 304 means the data is current, so the round needs no retry; an error reading the
            // code is only logged.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                updated = true;
            }
        } catch (java.io.IOException e) {
            Logger.errorThrowable(TAG, "", e);
        }
    }

    void handleResponse(JSONObject response, HttpURLConnection connection, String urlsHash) {
        new ResponseParseTask(this, response, connection, urlsHash).run();
    }

    void handleEnd() {
        boolean last;
        synchronized (this) {
            // The decrement and the test happen under the lock, so exactly one caller sees zero,
            // e.g. two fetches take pending from 2 to 1 to 0. finish then runs outside the lock.
            last = --pending == 0;
        }
        if (last) {
            finish();
        }
    }

    // One round is over: run the completion and plan the next round.
    void finish() {
        boolean retry;
        Long delay;
        synchronized (this) {
            // Cleared here, so each round counts as a retry until something sets it again.
            retry = !updated;
            updated = false;
            delay = retry ? appConfig.getRetryInterval() : appConfig.getRefreshInterval();
        }
        Logger.debug(TAG, "" + retry);
        if (completion != null) {
            // The completion runs before the next round is scheduled.
            completion.run();
        }
        // A null interval from the config schedules no further round.
        if (delay != null) {
            fetchScheduler.schedule(delay.longValue());
        }
    }

    synchronized void notifyFinished() {
        // Wakes any thread waiting on this runner's monitor.
        notifyAll();
    }

    synchronized void onUpdateDone(boolean applied) {
        // Marks the round as updated whether or not the update was applied, then wakes any waiting
        // threads.
        updated = true;
        Logger.debug(TAG, "" + applied);
        notifyAll();
    }

}
