package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// An attribute of the user or app stored in the settings under an attribute prefix
class AttributePredicate implements Predicate2 {
    final String key;

    AttributePredicate(String key) {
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
        return context.attribute(key);
    }

    @Override
    public void onValueMissing() {
        Logger.debugFallback(Condition.tag, "" + key);
    }
}
