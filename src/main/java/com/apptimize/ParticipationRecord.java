/*
 * Wraps a JSON object and reads its id once, giving null when the key is absent.
 */
package com.apptimize;

import org.json.JSONObject;

class ParticipationRecord {
    private final Long id;
    final JSONObject json;

    ParticipationRecord(JSONObject json) {
        this.json = json;
        // A present but non-numeric id reads as 0 through optLong.
        this.id = json.has("") ? Long.valueOf(json.optLong("")) : null;
    }

    Long getId() {
        return id;
    }
}
