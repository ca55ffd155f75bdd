package com.apptimize;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {
    static int flag;

    enum Platform {
        ANDROID;

        String getName() {
            return name();
        }
    }

    final Platform platform = Platform.ANDROID;
    final String model = Build.MODEL;
    final String version = Build.VERSION.RELEASE;

    JSONObject toJson() throws JSONException {
        return new DeviceInfoJson(this);
    }
}
