/*
 * parse wraps the JSON as is, and toJson returns that same instance, so changes to it show
 * through.
 */
package com.apptimize;

import org.json.JSONObject;

// A rule of the model, kept as the JSON it was read from
public class RuleSpec implements NodeFilter {
    private final JSONObject json;

    RuleSpec(JSONObject json) {
        this.json = json;
    }

    public static RuleSpec parse(JSONObject json, TaskRunner owner) {
        return new RuleSpec(json);
    }

    public JSONObject toJson() {
        return json;
    }
}
