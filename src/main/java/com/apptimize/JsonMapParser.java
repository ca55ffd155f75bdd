/*
 * Converts between org.json trees and plain Java collections in both directions. Reading goes
 * through unwrap, which recurses via toList and toMap to yield Lists, Maps and scalars. Writing
 * goes through wrap, which recurses via toJsonArray and toJsonObject. The typed-map helpers read
 * only one level and filter entries by class without unwrapping. jsonEquals compares two values
 * after unwrapping both sides.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods to parse and serialize Maps and Arrays to/from JSONObjects.
 */
public class JsonMapParser {
    /**
     * Message of the NullPointerException raised when toJsonObject meets a null key.
     */
    private static final String nullKeyMessage = decode("");

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys chosen by its position modulo 5, so the pattern
        // repeats every five chars. The result is interned, so equal outputs share one String
        // instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * @param o An instance of JSONArray, JSONObject, or any other Object to be returned as-is.
     * @return A List (for JSONArray), Map (for JSONObject), or the input object itself.
     */
    public static Object unwrap(Object o) throws JSONException {
        // Recurses through nested arrays and objects, so a whole JSON tree comes back as plain
        // Lists, Maps and scalars. JSONObject.NULL becomes Java null.
        if (o instanceof JSONArray)
            return toList((JSONArray)o);
        else if (o instanceof JSONObject)
            return toMap((JSONObject)o);
        // Integers are converted to Long.
        else if (o instanceof Integer)
            return Long.valueOf(((Integer) o).longValue());
        else if (JSONObject.NULL.equals(o))
            return null;
        else
            return o;
    }

    /**
     * Keeps the array's order and length; each element is unwrapped, so a JSONObject.NULL element
     * becomes a null entry.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); ++i)
            list.add(unwrap(array.get(i)));
        return list;
    }

    /**
     * Keys are read as Strings, so the map's keys are Strings despite the Object type.
     */
    public static Map<Object, Object> toMap(JSONObject object) throws JSONException {
        Map<Object, Object> map = new HashMap<Object, Object>();
        Iterator<?> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            //noinspection ConstantConditions
            if (key != null) {
                Object value = object.get(key);
                // The null test runs before unwrap, so a JSONObject.NULL value passes it and is
                // stored as a null entry under its key.
                if (value != null) map.put(key, unwrap(object.get(key)));
            }
        }
        return map;
    }

    /**
     * Unlike toMap, values are not unwrapped. With Object.class every entry passes, so nested
     * JSONObject, JSONArray and JSONObject.NULL values are kept as they are.
     */
    public static Map<String, Object> toStringMap(JSONObject json) throws JSONException {
        return toTypedMap(json, Object.class);
    }

    /**
     * Converts a JSONObject to a map, skipping entries whose values are not of the desired type.
     */
    public static <T> Map<String, T> toTypedMap(JSONObject json, Class<T> type) throws JSONException {
        Map<String, T> map = new HashMap<>();
        Iterator<?> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object v = json.get(key);
            // Example: with String.class, {"a":"x","b":2} yields only a -> "x"; b is skipped
            // rather than failing.
            if (type.isInstance(v)) {
                map.put(key, type.cast(v));
            }
        }
        return map;
    }

    public static <T> Map<String, T> getTypedMap(String key, JSONObject json, Class<T> type) throws JSONException {
        // A missing key gives an empty, mutable map. A present key whose value is not a JSONObject
        // makes getJSONObject throw JSONException.
        if (!json.has(key)) return new HashMap<>();
        return toTypedMap(json.getJSONObject(key), type);
    }

    /**
     * Keys must be non-null Strings: a null key throws NullPointerException, and any other key
     * type fails on the String cast below.
     */
    public static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (null == entry.getKey())
                throw new NullPointerException(nullKeyMessage);
            object.put((String)entry.getKey(), wrap(entry.getValue()));
        }
        return object;
    }

    /**
     * Keeps iteration order; nested collections and maps are converted recursively through wrap.
     */
    public static JSONArray toJsonArray(Collection<Object> collection) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object value : collection)
            array.put(wrap(value));
        return array;
    }

    /**
     * Only Collection and Map are converted; JSONObject, JSONArray, scalars and null pass through
     * unchanged.
     */
    private static Object wrap(Object value) throws JSONException {
        if (value instanceof Collection)
            return toJsonArray((Collection<Object>) value);
        else if (value instanceof Map)
            return toJsonObject((Map<?, ?>) value);
        return value;
    }

    /**
     * Test equality of two objects that may be simple objects, JSON arrays or JSON objects.
     */
    public static boolean jsonEquals(Object a, Object b) throws JSONException {
        // Both sides are unwrapped first, so a JSONArray compares as a List and an Integer 5
        // becomes Long 5, matching a Long 5 on the other side.
        return ObjectUtils.isEqual(unwrap(a), unwrap(b));
    }
}
