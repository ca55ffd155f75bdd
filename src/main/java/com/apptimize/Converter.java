/*
 * Turns an input string into a value of type T, and may fail with JSONException.
 */
package com.apptimize;

import org.json.JSONException;

public interface Converter<T> {
    T convert(final String input) throws JSONException;
}
