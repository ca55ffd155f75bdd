/*
 * Caches one ExperimentConfig in memory and mirrors it as JSON text in private SharedPreferences.
 * load fills the cache from storage on first use, and save updates both copies, each under the
 * object lock.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

// Keeps the engine's ExperimentConfig, in memory and in the app's preferences
public class SnapshotStore {
    private static final String TAG = SnapshotStore.class.getSimpleName();

    private final Context context;
    private final TaskRunner owner;
    private ExperimentConfig current;

    public SnapshotStore(Context context, TaskRunner owner) {
        this.context = context;
        this.owner = owner;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("", Context.MODE_PRIVATE);
    }

    public synchronized ExperimentConfig load() {
        // Once a config is cached, storage is not read again, so anything written to the
        // preferences by other code goes unseen.
        if (current != null) return current;
        String stored = prefs().getString("", null);
        if (stored == null) return null;
        // On a parse failure the cache stays null, so load returns null and the next call tries
        // parsing again.
        try {
            current = ExperimentConfig.fromJson(new JSONObject(stored), owner);
        } catch (Exception e) {
            Logger.warningThrowable(TAG, "", e);
        }
        return current;
    }

    public synchronized void save(ExperimentConfig config) {
        // The cache is set before serializing, so memory holds the new config even if writing it
        // fails. apply writes to disk in the background.
        current = config;
        try {
            prefs().edit().putString("", config.toJson().toString()).apply();
        } catch (JSONException e) {
            Logger.warningThrowable(TAG, "", e);
        }
    }
}
