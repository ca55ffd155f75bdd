/*
 * Callback that migrates stored values, given the existing preferences and an editor to write the
 * changes.
 */
package com.apptimize;

import android.content.SharedPreferences;

public interface PreferencesMigrator {
    void migrate(SharedPreferences prefs, SharedPreferences.Editor editor);
}
