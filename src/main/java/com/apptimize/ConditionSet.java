/*
 * Parses a JSON array of conditions into a list, keeps that list, and writes it back as an array
 * under one key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The conditions a user must meet for the model to apply
public class ConditionSet {
    private final List<Condition> conditions;

    ConditionSet(List<Condition> conditions) {
        this.conditions = conditions;
    }

    public static ConditionSet parse(JSONObject json, TaskRunner owner) throws JSONException {
        return new ConditionSet(parseList(json.optJSONArray(""), owner));
    }

    static List<Condition> parseList(JSONArray array, TaskRunner owner) throws JSONException {
        List<Condition> result = new ArrayList<Condition>();
        // An absent array gives an empty list rather than an error, while a malformed element
        // throws JSONException.
        if (array == null) return result;
        for (int i = 0; i < array.length(); i++) {
            result.add(Condition.parse(array.getJSONObject(i), owner));
            // When ModelFlags.enabled is set, only the first condition is read.
            if (ModelFlags.enabled) break;
        }
        return result;
    }

    public void writeTo(JSONObject json) throws JSONException {
        // Writes the same list the set holds, in parse order, replacing any value already under
        // that key.
        json.put("", Condition.toJsonArray(conditions));
    }

    public List<Condition> getConditions() {
        return conditions;
    }
}
