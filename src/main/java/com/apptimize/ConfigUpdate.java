/*
 * Reads the preview from JSON in one go: the model must parse and every record must be an object,
 * otherwise parse throws and no update is built.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A preview sent by the dashboard: the experiment model to apply and the participation records it asks about.
 */
class ConfigUpdate {
    private final ExperimentSpec spec;
    private final List<ParticipationRecord> records;

    /**
     * Private, so instances come only from parse.
     */
    private ConfigUpdate(ExperimentSpec spec, List<ParticipationRecord> records) {
        this.spec = spec;
        this.records = records;
    }

    static ConfigUpdate parse(JSONObject json, TaskRunner storeOwner) throws ConfigException, JSONException {
        // Building the model may throw ConfigException as well as JSONException, and both reach
        // the caller.
        ExperimentSpec spec = ExperimentSpec.fromJson(json.getJSONObject(""), storeOwner);
        List<ParticipationRecord> records = new ArrayList<>();
        // The records array is required, since getJSONArray throws when it is missing.
        JSONArray array = json.getJSONArray("");
        for (int i = 0; i < array.length(); i++) {
            records.add(new ParticipationRecord(array.getJSONObject(i)));
        }
        return new ConfigUpdate(spec, records);
    }

    ExperimentSpec getSpec() {
        return spec;
    }

    List<ParticipationRecord> getRecords() {
        return records;
    }
}
