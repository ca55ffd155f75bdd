package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// The value stored under the literal key anywhere in the context's parameters
class LiteralPredicate implements Predicate2 {
    final String key;

    LiteralPredicate(String key) {
        this.key = key;
    }

    @Override
    public void writeTo(JSONObject json) {
        try {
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
        return context.parameters().get(key);
    }

    @Override
    public void onValueMissing() {
        Logger.debugFallback(Condition.tag, "" + key);
    }
}
