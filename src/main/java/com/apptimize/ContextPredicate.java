package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A value of the device/app context (the lookup), else the session entries
class ContextPredicate implements Predicate2 {
    final String key;
    final TaskRunner owner;

    ContextPredicate(String key, TaskRunner owner) {
        this.key = key;
        this.owner = owner;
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
        Object value = context.lookup().contains(key) ? context.lookup().get(key) : null;
        if (!(value instanceof String) || ((String) value).length() == 0) {
            return false;
        }
        // A version is digits separated by dots
        for (char c : ((String) value).toCharArray()) {
            if (c != '.' && !Character.isDigit(c)) {
                return false;
            }
        }
        return ((String) value).indexOf('.') >= 0;
    }

    @Override
    public Object valueFor(EvalContext context) {
        if (context.lookup().contains(key)) {
            return context.lookup().get(key);
        }
        return context.sessionEntries().isEmpty() ? null : context.sessionEntries();
    }

    @Override
    public void onValueMissing() {
        Logger.debugFallback(Condition.tag, "" + key);
    }
}
