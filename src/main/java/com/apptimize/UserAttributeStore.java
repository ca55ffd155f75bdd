package com.apptimize;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;
import java.util.Map;

// The app's and device's own attributes that targeting rules can read
class UserAttributeStore implements ValueLookup {
    private final String packageName;
    private final String versionName;
    private final Long versionCode;
    private final String osVersion;
    private final String model;
    private final String locale;

    UserAttributeStore(Context context) {
        String name = null;
        Long code = null;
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
        this.locale = Locale.getDefault().toString();
    }

    static Object _access$000(UserAttributeStore store) {
        return store.packageName;
    }

    static Object _access$100(UserAttributeStore store) {
        return store.versionName;
    }

    static Object _access$200(UserAttributeStore store) {
        return store.versionCode;
    }

    static Object _access$300(UserAttributeStore store) {
        return store.osVersion;
    }

    static Object _access$400(UserAttributeStore store) {
        return store.model;
    }

    static Object _access$500(UserAttributeStore store) {
        return store.locale;
    }

    @Override
    public Map<String, Object> getValues() {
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
