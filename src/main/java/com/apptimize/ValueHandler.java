/*
 * Access to one keyed value: set it, check whether it is unset, and read it.
 */
package com.apptimize;

import org.json.JSONException;

public interface ValueHandler<T> {
    String key();

    void setValue(T value);

    boolean isUnset();

    Object value() throws JSONException;
}
