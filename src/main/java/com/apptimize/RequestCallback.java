/*
 * Adapts connection callbacks onto a ConnectionRunner and records the latest stage in a shared
 * AtomicReference. Each callback first sets the matching ResultCode, then calls the runner's
 * handler for that stage, then calls notifyFinished. Because of that order, the stage code is
 * already set when notifyFinished runs.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class RequestCallback implements ConnectionCallback<JSONObject> {
    final ConnectionRunner runner;
    /**
     * Passed through to handleResponse with each response.
     */
    final String urlsHash;
    /**
     * Shared with whoever created this callback, which can read the last stage that was reached.
     */
    final AtomicReference success;

    RequestCallback(ConnectionRunner runner, AtomicReference success, String urlsHash) {
        this.runner = runner;
        this.success = success;
        this.urlsHash = urlsHash;
    }

    @Override
    public void onBegin() {
        this.success.set(ResultCode.BEGIN);
        this.runner.handleBegin();
        this.runner.notifyFinished();
    }

    @Override
    public void onConnected(HttpURLConnection urlConnection) {
        this.success.set(ResultCode.CONNECTED);
        this.runner.onConnected(urlConnection);
        this.runner.notifyFinished();
    }

    @Override
    public void onResponse(JSONObject action, HttpURLConnection urlConnection) {
        // SUCCESS is recorded before handleResponse runs, so it stays set even if the handler
        // fails.
        this.success.set(ResultCode.SUCCESS);
        this.runner.handleResponse(action, urlConnection, this.urlsHash);
        this.runner.notifyFinished();
    }

    @Override
    public void onEnd() {
        this.success.set(ResultCode.END);
        this.runner.handleEnd();
        this.runner.notifyFinished();
    }
}
