/*
 * Looks up a view's properties through the ViewBinder, reports them as JSON, and keeps, per view,
 * the value each property had before a binding changed it. saveOriginal and restore work as a
 * pair: the first save records the value, and restore writes it back and forgets it, so the next
 * save records afresh.
 */
package com.apptimize;

import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds a view's properties by name, describes them, and keeps the values a binding replaced.
 */
class Locator {
    private static final String TAG = Locator.class.getSimpleName();
    private final ViewBinder binder;
    /**
     * Keyed weakly by view, so saved values go away with their views.
     */
    private final Map<View, Map<PropertyKey<?, ?, ?>, Object>> originals = new WeakHashMap<>();

    Locator(ViewBinder binder) {
        this.binder = binder;
    }

    JSONArray getProperties(View view) {
        JSONArray result = new JSONArray();
        for (PropertyKey<?, ?, ?> key : binder.getProperties(view)) {
            // A property that fails to read or encode is logged and left out, and the others are
            // still reported.
            try {
                JSONObject property = new JSONObject();
                property.put("", key.getScope());
                property.put("", key.getValue(view));
                property.put("", key.getName());
                result.put(property);
            } catch (ApptimizeException e) {
                Logger.debugThrowable(TAG, "" + key, e);
            } catch (JSONException e) {
                Logger.debugThrowable(TAG, "" + key, e);
            }
        }
        return result;
    }

    PropertyKey<?, ?, ?> getKey(View view, String name) {
        return view == null ? null : binder.find(view, name);
    }

    /** Keeps the view's own value of the property, the first time a binding takes it over. */
    void saveOriginal(View view, PropertyKey<?, ?, ?> key) {
        Map<PropertyKey<?, ?, ?>, Object> saved = originals.get(view);
        if (saved == null) {
            saved = new HashMap<>();
            originals.put(view, saved);
        }
        // Only the first save counts, so after several bindings restore still returns the value
        // from before the first one.
        if (!saved.containsKey(key)) {
            try {
                // When reading fails nothing is saved, and a later restore for this key does
                // nothing.
                saved.put(key, key.getValue(view));
            } catch (ApptimizeException e) {
                Logger.warningThrowable(TAG, "" + key, e);
            }
        }
    }

    /** Gives the view back its own value of the property. */
    void restore(View view, PropertyKey<?, ?, ?> key) {
        Map<PropertyKey<?, ?, ?>, Object> saved = originals.get(view);
        if (saved == null || !saved.containsKey(key)) {
            return;
        }
        try {
            // The saved value is removed before setValue runs, so it is gone even if setting it
            // throws.
            key.setValue(view, saved.remove(key));
        } catch (ApptimizeException e) {
            Logger.warningThrowable(TAG, "" + key, e);
        }
    }
}
