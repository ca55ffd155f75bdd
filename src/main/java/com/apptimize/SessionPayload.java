/*
 * A JSONObject filled at construction with the uploader's device id, the device model, the Android
 * API level and the session start time from SessionState.
 */
package com.apptimize;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

class SessionPayload extends JSONObject {
    final StartupCallback callback;

    SessionPayload(StartupCallback callback) throws JSONException {
        this.callback = callback;
        put("", callback.uploader.deviceId);
        put("", Build.MODEL);
        put("", Build.VERSION.SDK_INT);
        put("", SessionState.startedAt);
    }
}
