/*
 * A migration step that puts its one string into the editor and ignores the old preferences;
 * committing the editor is left to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class StoredValueWriter implements PreferencesMigrator {
    final String value;

    StoredValueWriter(String value) {
        this.value = value;
    }

    @Override
    public void migrate(SharedPreferences prefs, SharedPreferences.Editor editor) {
        editor.putString("", value);
    }
}
