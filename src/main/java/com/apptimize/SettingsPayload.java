package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class SettingsPayload extends JSONObject {
    final StartupCallback this$0;

    SettingsPayload(StartupCallback callback) throws JSONException {
        this.this$0 = callback;
        SchedulerFactory scheduler = callback.uploader.storeOwner.getScheduler();
        put("", scheduler.getTimeoutMs());
        put("", scheduler.getIntervalMs());
    }
}
