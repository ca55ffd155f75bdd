package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class RequestCallback implements ConnectionCallback<JSONObject> {
    final ConnectionRunner runner;
    final String urlsHash;
    final AtomicReference success;

    RequestCallback(ConnectionRunner connectionRunner, AtomicReference atomicReference, String str) {
        this.runner = connectionRunner;
        this.success = atomicReference;
        this.urlsHash = str;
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
