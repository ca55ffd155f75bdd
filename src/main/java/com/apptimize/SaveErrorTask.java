/*
 * A string map built when saving one preference entry fails, holding the entry handler's key and
 * the exception message, and keeping the manager, entry and exception.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

class SaveErrorTask extends HashMap<String, String> {
    final PersistenceManager manager;
    final PreferenceEntry<?> entry;
    final JSONException e;

    SaveErrorTask(PersistenceManager manager, PreferenceEntry<?> entry, JSONException e) {
        this.manager = manager;
        this.entry = entry;
        this.e = e;
        put("", entry.handler.key());
        put("", e.getMessage());
    }
}
