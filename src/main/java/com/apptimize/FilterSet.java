/*
 * Holds the model's filter conditions. It parses them from one optional JSON array through
 * ConditionSet.parseList and writes them back as an array under the same key.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// The filters of the model: conditions whose outcome is reported, not required
public class FilterSet {
    private final List<Condition> filters;

    FilterSet(List<Condition> filters) {
        this.filters = filters;
    }

    public static FilterSet parse(JSONObject json, TaskRunner owner) throws JSONException {
        // optJSONArray returns null when the key is absent or not an array, and that null is
        // passed on to parseList.
        return new FilterSet(ConditionSet.parseList(json.optJSONArray(""), owner));
    }

    public void writeTo(JSONObject json) throws JSONException {
        json.put("", Condition.toJsonArray(filters));
    }

    public List<Condition> getFilters() {
        return filters;
    }
}
