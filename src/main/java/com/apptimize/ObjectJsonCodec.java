/*
 * Parses the whole string as one JSON object; malformed input throws JSONException to the caller.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ObjectJsonCodec implements Converter<JSONObject> {
    ObjectJsonCodec() {
    }

    @Override
    public JSONObject convert(String input) throws JSONException {
        return new JSONObject(input);
    }
}
