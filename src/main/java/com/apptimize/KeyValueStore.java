/*
 * A single shared instance reads and writes one private SharedPreferences file named after this
 * class. The file is always opened through the application context, so no activity is held. Typed
 * getters fall back to the default when the stored value has another type, and setters commit at
 * once. runTransaction lets a migrator read the file and stage edits that are committed together.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, one SharedPreferences file of the app.
 */
public class KeyValueStore {
    /**
     * Created eagerly, and the private constructor keeps this the only instance.
     */
    private static final KeyValueStore instance = new KeyValueStore();
    private static final String TAG = KeyValueStore.class.getSimpleName();
    private static final String name = KeyValueStore.class.getName();

    private KeyValueStore() {
    }

    public static KeyValueStore getInstance() {
        return instance;
    }

    // Loads the preferences file ahead of the first read.
    public void init(Context context) {
        prefs(context);
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // A key holding a value of another type reads as the default.
    public String getString(Context context, String key, String defaultValue) {
        try {
            return prefs(context).getString(key, defaultValue);
        } catch (ClassCastException e) {
            Logger.warningThrowable(TAG, "", e);
            return defaultValue;
        }
    }

    public void setString(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, and its success result is dropped.
        prefs(context).edit().putString(key, value).commit();
    }

    public void putString(Context context, String key, String value) {
        setString(context, key, value);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            return prefs(context).getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            Logger.warningThrowable(TAG, "", e);
            return defaultValue;
        }
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Synchronized on the instance, so two transactions never interleave. The plain setters are
     * not synchronized and can still write in between.
     */
    public synchronized void runTransaction(Context context, PreferencesMigrator migrator) {
        SharedPreferences source = prefs(context);
        SharedPreferences.Editor editor = source.edit();
        // The migrator reads from source and stages changes in editor, and nothing is written
        // until the single commit below.
        migrator.migrate(source, editor);
        editor.commit();
    }
}
