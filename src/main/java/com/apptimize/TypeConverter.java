/*
 * Converts values in both directions between a source type S and a target type T and exposes both
 * classes; only toTarget may throw JSONException.
 */
package com.apptimize;

import org.json.JSONException;

public interface TypeConverter<S, T> {
    S fromTarget(T t);

    Class<S> getSourceClass();

    Class<? extends T> getTargetClass();

    T toTarget(S s) throws JSONException;
}
