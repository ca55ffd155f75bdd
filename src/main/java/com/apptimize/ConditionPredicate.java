/*
 * Interface for a condition's predicate: it writes itself to JSON, yields a value from an
 * evaluation context, and is told when that value is missing.
 */
package com.apptimize;

import org.json.JSONObject;

interface ConditionPredicate {
    void writeTo(JSONObject json);

    boolean usesVersionComparison(EvalContext context);

    Object valueFor(EvalContext context);

    void onValueMissing();
}
