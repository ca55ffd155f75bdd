/*
 * fromContext reads the package name and version from the package manager into immutable fields,
 * and toJson writes those three values into a fresh JSON object.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host app's package name and version, as sent to the dashboard.
 */
class AppInfo {
    final String packageName;
    final String versionName;
    final long versionCode;

    private AppInfo(String packageName, String versionName, long versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    static AppInfo fromContext(Context context) {
        String versionName = null;
        long versionCode = 0;
        // On NameNotFoundException or any RuntimeException, versionName stays null and versionCode
        // stays 0. The package name still comes from the context.
        try {
            PackageInfo info = AppUtils.getPackageInfo2(context, 0);
            versionName = info.versionName;
            // The long code combines the major and minor version codes into one value.
            versionCode = info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.debug("", "");
        }
        return new AppInfo(context.getPackageName(), versionName, versionCode);
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so a missing versionName leaves that
        // entry out.
        try {
            json.put("", packageName);
            json.put("", versionName);
            json.put("", versionCode);
        } catch (JSONException e) {
            Logger.debug("", "");
        }
        return json;
    }
}
