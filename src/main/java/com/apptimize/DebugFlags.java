/*
 * Process-wide debug switches and a shared, unsynchronized prefix-to-FeatureType map, plus string
 * helpers for building keys.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class DebugFlags {
    public static boolean enabled;
    public static boolean active;
    public static boolean debug;
    public static Map<String, FeatureType> typesByPrefix = new HashMap<>();

    /**
     * String.valueOf turns null into the text null rather than throwing.
     */
    public static String escape(String value) {
        return String.valueOf(value);
    }

    /**
     * Appends the non-null parts in order, the middle through its toString: buildKey("a", 7, null)
     * gives "a7".
     */
    public static String buildKey(String prefix, Object middle, String name) {
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }
        if (middle != null) {
            sb.append(middle);
        }
        if (name != null) {
            sb.append(name);
        }
        return sb.toString();
    }
}
