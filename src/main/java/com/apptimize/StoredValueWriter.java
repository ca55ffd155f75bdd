package com.apptimize;

import android.content.SharedPreferences;

class StoredValueWriter implements PreferencesMigrator {
    final String val$value;

    StoredValueWriter(String value) {
        this.val$value = value;
    }

    @Override
    public void migrate(SharedPreferences prefs, SharedPreferences.Editor editor) {
        editor.putString("", val$value);
    }
}
