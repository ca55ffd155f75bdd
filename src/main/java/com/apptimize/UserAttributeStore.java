/*
 * Captures the package name, app version name and code, OS release, device model and default
 * locale once, when the store is constructed, and exposes them as a ValueLookup. Every lookup
 * builds a fresh ContextParamsMap over this store and the calling thread's name, and get and
 * contains read from that map.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;
import java.util.Map;

// The app's and device's own attributes that targeting rules can read
class UserAttributeStore implements ValueLookup {
    final String packageName;
    final String versionName;
    final Long versionCode;
    final String osVersion;
    final String model;
    final String locale;

    UserAttributeStore(Context context) {
        String name = null;
        Long code = null;
        // Looking up package info can fail; the version fields then stay null and construction
        // still completes.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
            code = Long.valueOf(info.getLongVersionCode());
        } catch (Exception e) {
            Logger.warningThrowable(Apptimize.logTag, "", e);
        }
        this.packageName = context.getPackageName();
        this.versionName = name;
        this.versionCode = code;
        this.osVersion = Build.VERSION.RELEASE;
        this.model = Build.MODEL;
        // Locale.toString gives forms such as en_US.
        this.locale = Locale.getDefault().toString();
    }

    @Override
    public Map<String, Object> getValues() {
        // A new map is built on every call, so a get followed by a contains builds two maps.
        return new ContextParamsMap(this, Thread.currentThread().getName());
    }

    @Override
    public Object get(String key) {
        return getValues().get(key);
    }

    @Override
    public boolean contains(String key) {
        return getValues().containsKey(key);
    }
}
