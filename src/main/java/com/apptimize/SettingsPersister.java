/*
 * Connects a PersistenceManager to the live settings PropertyStore. setValue takes the stored
 * JSON, settings() turns it into a store whose changes schedule a save, and value() gives back the
 * JSON to write. The constructor registers this object with the manager for JSON-object values, so
 * the manager holds it from construction on. The stored and settings fields are read and written
 * only under the object lock.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the SDK's settings store (user attributes, settings) in the app's storage: read back at setup, written soon
 * after each change and when the SDK stops.
 */
class SettingsPersister implements Persister, ValueHandler<JSONObject> {
    private static final String TAG = SettingsPersister.class.getSimpleName();
    private final PersistenceManager persistence;
    private JSONObject stored;
    private PropertyStore settings;

    SettingsPersister(PersistenceManager persistence) {
        // The field keeps whatever attach returns, and this persister becomes the handler of
        // JSON-object values.
        this.persistence = persistence.attach(PersistenceManager.jsonObjectType, this);
    }

    // The settings store for the experiment manager: the stored values, saved again whenever they change.
    synchronized PropertyStore settings() {
        // A stored value that fails to parse is logged, and the store then starts empty instead of
        // failing.
        Map<String, Object> values = new HashMap<>();
        if (stored != null) {
            try {
                values = JsonMapParser.toStringMap(stored);
            } catch (JSONException e) {
                Logger.warningThrowable(TAG, "", e);
            }
        }
        // Each call builds a new store and replaces the field, so value() serializes only the
        // newest one.
        settings = new PropertyStore(values) {
            @Override
            synchronized boolean mergeValues(KeyPrefix keyPrefix, Map<String, Object> map) {
                boolean changed = super.mergeValues(keyPrefix, map);
                // A save is scheduled only when a merge changed something, while a removal always
                // schedules one.
                if (changed) {
                    persistence.saveSoon();
                }
                return changed;
            }

            @Override
            synchronized void removeForPrefix(KeyPrefix keyPrefix) {
                super.removeForPrefix(keyPrefix);
                persistence.saveSoon();
            }
        };
        return settings;
    }

    @Override
    public String key() {
        return "";
    }

    @Override
    public synchronized void setValue(JSONObject value) {
        stored = value;
    }

    @Override
    public synchronized boolean isUnset() {
        // This is true only when nothing was loaded and settings() was never called, so there is
        // nothing to write.
        return settings == null && stored == null;
    }

    @Override
    public synchronized Object value() {
        // Once settings() has been called, the live store takes precedence over the loaded JSON.
        return settings != null ? settings.toJson() : stored;
    }

    @Override
    public void persist() {
        // Writes at once through save, unlike the saveSoon used after each change.
        persistence.save();
    }
}
