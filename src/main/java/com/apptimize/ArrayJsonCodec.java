/*
 * Converter that parses a string as a JSON array and throws JSONException on invalid input.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

class ArrayJsonCodec implements Converter<JSONArray> {
    ArrayJsonCodec() {
    }

    @Override
    public JSONArray convert(String input) throws JSONException {
        return new JSONArray(input);
    }
}
