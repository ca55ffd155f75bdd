/*
 * Builds a JSON object from the scheduler's timeout and interval, reached through the callback's
 * uploader and its store owner, and keeps the callback.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class SettingsPayload extends JSONObject {
    final StartupCallback callback;

    SettingsPayload(StartupCallback callback) throws JSONException {
        this.callback = callback;
        // The callback, its uploader and its storeOwner must all be non-null here, or the
        // constructor fails before anything is put.
        SchedulerFactory scheduler = callback.uploader.storeOwner.getScheduler();
        put("", scheduler.getTimeoutMs());
        put("", scheduler.getIntervalMs());
    }
}
