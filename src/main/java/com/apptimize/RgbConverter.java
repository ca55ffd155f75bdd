/*
 * Base for converters between a value type T and a JSON array of integer components. Subclasses
 * supply the split of a value into components and the build of a value from red, green and blue.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Converts a color-like value to the array of its red, green, blue (and alpha) components, and back.
 */
public abstract class RgbConverter<T> implements TypeConverter<JSONArray, T> {
    public RgbConverter() {
    }

    protected abstract int[] toComponents(T value);

    protected abstract T fromRgb(int r, int g, int b);

    public abstract Class<T> getValueClass();

    @Override
    public JSONArray fromTarget(T value) {
        JSONArray components = new JSONArray();
        // A null value gives an empty array, not null.
        if (value != null) {
            for (int component : toComponents(value)) {
                components.put(component);
            }
        }
        return components;
    }

    @Override
    public T toTarget(JSONArray components) throws JSONException {
        // Only indexes 0 to 2 are read, so a fourth component is ignored; an array with fewer than
        // three elements makes getInt throw JSONException.
        return fromRgb(components.getInt(0), components.getInt(1), components.getInt(2));
    }

    @Override
    public Class<JSONArray> getSourceClass() {
        return JSONArray.class;
    }

    @Override
    public Class<? extends T> getTargetClass() {
        return getValueClass();
    }
}
