/*
 * Builds a JSONObject that describes one variable: its name, its type, an optional description and
 * its default value, each under a key from the strings table. The constructor writes every entry,
 * so the object is complete once it returns. The default value's form depends on the type string:
 * a list becomes a JSONArray, a map becomes a nested JSONObject, and any other value is stored as
 * is.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VariantPayload extends JSONObject
{
    /**
     * Keys written by the constructor; entries 7 and 4 are compared with the type argument to pick
     * the list and map encodings.
     */
    private static final String[] strings = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    final EventUploader uploader;
    final ApptimizeVar apptimizeVar;
    final String type;
    final Object defaultValue;

    // XOR-decodes an embedded string
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int mask;
            switch (i % 5)
            {
                case 0: mask = 94; break;
                case 1: mask = 77; break;
                case 2: mask = 115; break;
                case 3: mask = 47; break;
                default: mask = 113; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    VariantPayload(EventUploader uploader, ApptimizeVar variable, String type, Object defaultValue) throws JSONException
    {
        int guard = EventUploader.branchFlag;

        this.uploader = uploader;
        this.apptimizeVar = variable;
        this.type = type;
        this.defaultValue = defaultValue;

        put(strings[8], VariantUtils.getName(variable));
        put(strings[2], type);
        if (VariantUtils.getDescription(variable) != null)
            put(strings[6], VariantUtils.getDescription(variable));
        // A null default is written as JSONObject.NULL so the key is still present, since putting
        // a plain null removes the key instead.
        if (defaultValue == null) {
            put(strings[1], JSONObject.NULL);
            if (guard == 0) return;
        }

        if (strings[7].equals(type)) {
            // The caller must pass a List<String> for this type; any other object fails the cast
            // with ClassCastException.
            List<String> values = (List<String>)defaultValue;
            put(strings[5], new JSONArray(values));
            if (guard == 0) return;
        }
        if (strings[4].equals(type)) {
            Map<String, Object> values = (Map<String, Object>)defaultValue;
            JSONObject jsonValues = new JSONObject();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // Null map values become JSONObject.NULL so every key of the map appears in the
                // nested object.
                if (entry.getValue() != null) {
                    jsonValues.put(entry.getKey(), entry.getValue());
                    if (guard != 0) {
                        jsonValues.put(entry.getKey(), JSONObject.NULL);
                    }
                } else {
                    jsonValues.put(entry.getKey(), JSONObject.NULL);
                }
                if (guard != 0) break;
            }
            put(strings[3], jsonValues);
            if (guard == 0) return;
        }
        put(strings[0], defaultValue);
    }
}
