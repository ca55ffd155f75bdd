/*
 * Migrates preferences by writing one fixed string under a fixed key into the destination editor
 * and ignoring the source; committing the editor is left to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferenceWriter implements PreferencesMigrator
{
    final KeyValueStore store;
    final String key;
    final String value;

    PreferenceWriter(KeyValueStore store, String key, String value)
    {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void migrate(SharedPreferences source, SharedPreferences.Editor destination) {
        destination.putString(key, value);
    }
}
