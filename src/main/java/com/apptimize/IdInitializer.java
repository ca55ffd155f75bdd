/*
 * Makes sure a stored id exists during a preferences migration: it reuses the stored string or
 * creates a random UUID, then publishes the id through the shared reference.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

class IdInitializer implements PreferencesMigrator {
    final AtomicReference<String> idRef;

    IdInitializer(AtomicReference<String> idRef) {
        this.idRef = idRef;
    }

    @Override
    public void migrate(SharedPreferences prefs, SharedPreferences.Editor editor) {
        Object stored = prefs.getAll().get("");
        // A stored value that isn't a String is treated as missing and replaced.
        String id = stored instanceof String ? (String) stored : null;
        if (id == null) {
            id = UUID.randomUUID().toString();
            // The new id is only written to the editor; committing it is left to the caller.
            editor.putString("", id);
        }
        idRef.set(id);
    }
}
