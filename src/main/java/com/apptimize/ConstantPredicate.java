/*
 * A predicate whose value is the fixed string it was built with, whatever the context; it never
 * asks for version comparison, and serializing writes only that string.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A fixed value written in the rule itself
class ConstantPredicate implements ConditionPredicate {
    final String key;

    ConstantPredicate(String key) {
        this.key = key;
    }

    @Override
    public void writeTo(JSONObject json) {
        try {
            // A JSONException here is only logged as a warning, leaving json without the entry.
            json.put("", key);
        } catch (JSONException e) {
            Logger.warningThrowable(Condition.tag, "", e);
        }
    }

    @Override
    public boolean usesVersionComparison(EvalContext context) {
        return false;
    }

    @Override
    public Object valueFor(EvalContext context) {
        return key;
    }

    @Override
    public void onValueMissing() {
        Logger.debugFallback(Condition.tag, "" + key);
    }
}
