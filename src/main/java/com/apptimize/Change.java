/*
 * Parses one change from JSON: the action string, the target rule path and, when a value object is
 * present, a ValueChange for one of its entries.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One change a test makes: the action it triggers and, for a {@link ValueChange}, the value it sets.
 */
public class Change {
    private final String action;
    // the path of the view the change is aimed at (see Rule's view role)
    List<Rule> target = new ArrayList<Rule>();

    public Change(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public List<Rule> getTarget() {
        return target;
    }

    /**
     * Reads a change: its action, and when it carries a value object, the first (property, value) pair in it.
     */
    public static Change fromJson(JSONObject json) {
        Change change = fromJsonValues(json);
        // The target replaces the empty default list after the class is chosen, so Change and
        // ValueChange both receive it.
        change.target = Rule.fromJsonArray(json.optJSONArray(""));
        return change;
    }

    private static Change fromJsonValues(JSONObject json) {
        String action = json.optString("");
        JSONObject values = json.optJSONObject("");
        // An absent or empty value object yields a plain Change.
        if (values != null && values.length() > 0) {
            // Takes the first key the iterator yields; any further keys in the object are ignored.
            String key = values.keys().next();
            return new ValueChange(action, key, values.opt(key));
        }
        return new Change(action);
    }
}
