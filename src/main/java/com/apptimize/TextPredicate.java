package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// The context's value under the key, compared as text
class TextPredicate implements Predicate2 {
    final String key;

    TextPredicate(String key) {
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
        Object value = context.parameters().get(key);
        if (value == null || value instanceof java.util.Collection || value instanceof java.util.Map) {
            return value;
        }
        return String.valueOf(value);
    }

    @Override
    public void onValueMissing() {
        Logger.debugFallback(Condition.tag, "" + key);
    }
}
