/*
 * Parses enrollments from JSON, flattens their change arrays into Change objects, and writes them
 * back; testId may be absent, the changes array may not.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The changes one enrolled test applies to the app's views
public class Enrollment {
    private final Long testId;
    private final JSONArray changes;

    public Enrollment(Long testId, JSONArray changes) {
        this.testId = testId;
        this.changes = changes;
    }

    public Long getTestId() {
        return testId;
    }

    public static Enrollment parse(JSONObject json) throws JSONException {
        // testId stays null when absent; getJSONArray throws when the changes array is missing or
        // not an array.
        return new Enrollment(json.has("") ? Long.valueOf(json.getLong("")) : null, json.getJSONArray(""));
    }

    public static List<Enrollment> fromJson(JSONArray array) throws JSONException {
        List<Enrollment> result = new ArrayList<Enrollment>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws on any non-object element, so one bad entry fails the whole
            // list.
            result.add(parse(array.getJSONObject(i)));
        }
        return result;
    }

    public static List<Change> collectChanges(List<Enrollment> enrollments) {
        List<Change> result = new ArrayList<Change>();
        for (Enrollment enrollment : enrollments) {
            for (int i = 0; i < enrollment.changes.length(); i++) {
                JSONObject json = enrollment.changes.optJSONObject(i);
                // Unlike fromJson, non-object changes are skipped here; order follows the
                // enrollments, then each change array.
                if (json != null) result.add(Change.fromJson(json));
            }
        }
        return result;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt leaves out a null testId instead of writing it.
        json.putOpt("", testId);
        json.put("", changes);
        return json;
    }
}
