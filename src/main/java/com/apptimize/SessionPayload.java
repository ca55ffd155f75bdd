package com.apptimize;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

class SessionPayload extends JSONObject {
    final StartupCallback this$0;

    SessionPayload(StartupCallback callback) throws JSONException {
        this.this$0 = callback;
        put("", callback.uploader.deviceId);
        put("", Build.MODEL);
        put("", Build.VERSION.SDK_INT);
        put("", SessionState.startedAt);
    }
}
