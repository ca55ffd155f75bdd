package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

class SaveErrorTask extends HashMap<String, String> {
    final PersistenceManager this$0;
    final PreferenceEntry<?> val$entry;
    final JSONException val$e;

    SaveErrorTask(PersistenceManager manager, PreferenceEntry<?> entry, JSONException e) {
        this.this$0 = manager;
        this.val$entry = entry;
        this.val$e = e;
        put("", entry.handler.key());
        put("", e.getMessage());
    }
}
