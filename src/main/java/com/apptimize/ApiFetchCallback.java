/*
 * ConnectionCallback for ApiFetchTask: only onResponse does work, handing the parsed AppConfig to
 * the ConfigFetcher through task.parent.owner, while onEnd logs after every request.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

// Turns the fetched app configuration into the fetcher's AppConfig.
class ApiFetchCallback implements ConnectionCallback<JSONObject> {
    final ApiFetchTask task;

    ApiFetchCallback(ApiFetchTask task) {
        this.task = task;
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onConnected(HttpURLConnection connection) {
    }

    @Override
    public void onResponse(JSONObject json, HttpURLConnection connection) {
        // Parsing and storing are logged on failure and never rethrown; a parse failure never
        // reaches setConfig.
        try {
            task.parent.owner.setConfig(AppConfig.fromJson(json));
        } catch (Exception e) {
            Logger.errorThrowable(ApiClientHelper.TAG, "", e);
        }
    }

    @Override
    public void onEnd() {
        Logger.debug(ApiClientHelper.TAG, "");
    }
}
