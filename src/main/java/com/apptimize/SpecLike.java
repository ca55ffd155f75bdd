/*
 * A common read view of a spec: its JSON form, weight, keys, conditions, filters and enrollments.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface SpecLike {
    JSONObject toJson() throws JSONException;

    int getWeight();

    List<String> getKeys();

    List<Condition> getConditions();

    List<Condition> getFilters();

    List<Enrollment> getEnrollments();
}
