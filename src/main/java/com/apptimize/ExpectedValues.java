/*
 * Call put for each value the state asks for, then finish once: put records the value and saves
 * the view's original for its key, while a name with no key is logged and skipped; finish removes
 * and restores every key expected before but not put since.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The values a view's state asks for: taken into the binding's expected values; the values no longer
 * asked for are given back to the view.
 */
class ExpectedValues {
    private static final String TAG = ExpectedValues.class.getSimpleName();
    private final Locator locator;
    private final View view;
    private final Map<PropertyKey<?, ?, ?>, Object> expectedValues;
    private final Set<PropertyKey<?, ?, ?>> stale;

    ExpectedValues(Locator locator, View view, Map<PropertyKey<?, ?, ?>, Object> expectedValues) {
        this.locator = locator;
        this.view = view;
        this.expectedValues = expectedValues;
        // Every key already expected starts stale and put clears it: with {a, b} expected and only
        // a put, finish drops b and restores it.
        this.stale = new HashSet<>(expectedValues.keySet());
    }

    void put(String name, Object value) {
        PropertyKey<?, ?, ?> key = locator.getKey(view, name);
        if (key == null) {
            Logger.debug(TAG, "" + name + view);
            return;
        }
        locator.saveOriginal(view, key);
        expectedValues.put(key, value);
        stale.remove(key);
    }

    void finish() {
        for (PropertyKey<?, ?, ?> key : stale) {
            expectedValues.remove(key);
            locator.restore(view, key);
        }
        stale.clear();
    }
}
