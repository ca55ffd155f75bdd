/*
 * Parses a spec from JSON, writes it back with toJson, and exposes its parts. As a NodeFilter it
 * reports only its enrollment record as a child, so a walk over its children reaches the record
 * but not the conditions or enrollments.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// One test of the model: the record of its variant, the conditions a user must meet and the changes it makes
public class TargetSpec implements NodeFilter {
    private final EnrollmentRecord record;
    private final List<Condition> conditions;
    private final List<Enrollment> enrollments;

    TargetSpec(EnrollmentRecord record, List<Condition> conditions, List<Enrollment> enrollments) {
        this.record = record;
        this.conditions = conditions;
        this.enrollments = enrollments;
    }

    public static TargetSpec parse(JSONObject json, TaskRunner owner) throws JSONException {
        // ConditionSet.parseList receives whatever optJSONArray returns, which is null when the
        // array is absent.
        List<Condition> conditions = ConditionSet.parseList(json.optJSONArray(""), owner);
        JSONArray changes = json.optJSONArray("");
        // A missing changes array gives an empty list, never null.
        List<Enrollment> enrollments = changes == null ? new ArrayList<Enrollment>() : Enrollment.fromJson(changes);
        // The record is required: getJSONObject throws JSONException when it is absent, so parse
        // fails.
        return new TargetSpec(EnrollmentRecord.parse(json.getJSONObject("")), conditions, enrollments);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("", record.toJson());
        json.put("", Condition.toJsonArray(conditions));
        // Enrollments are written in list order, so parsing the result keeps their order.
        JSONArray changes = new JSONArray();
        for (Enrollment enrollment : enrollments) {
            changes.put(enrollment.toJson());
        }
        json.put("", changes);
        return json;
    }

    public EnrollmentRecord getRecord() {
        return record;
    }

    public List<Condition> getConditions() {
        // The getters return the lists the spec holds, and the constructor stores the lists it is
        // given as they are, so changes made to them outside show through.
        return conditions;
    }

    public List<Enrollment> getEnrollments() {
        return enrollments;
    }

    @Override
    public List<NodeFilter> getChildren() {
        return Collections.<NodeFilter>singletonList(record);
    }
}
