/*
 * Small static helpers: filtering a map by value type, counting non-null strings, holding the
 * app's AppInfo for JSON output and formatting stack traces.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

class StringUtils {
    private static volatile AppInfo appInfo;

    static <T> Map<Object, T> castValues(Map<Object, Object> map, Class<T> type) {
        Map<Object, T> result = new LinkedHashMap<>();
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            // Null values are kept and values of other types are dropped, in the original order:
            // {a=1, b="x", c=null} with Integer.class gives {a=1, c=null}.
            if (entry.getValue() == null || type.isInstance(entry.getValue())) {
                result.put(entry.getKey(), type.cast(entry.getValue()));
            }
        }
        return result;
    }

    static int countNonNull(String... values) {
        int n = 0;
        // For example, ("a", null, "b") counts 2, and a call with no arguments counts 0.
        for (String value : values) {
            if (value != null) {
                n++;
            }
        }
        return n;
    }

    static void setAppInfo(AppInfo info) {
        appInfo = info;
    }

    static Object getValue() {
        // The volatile field is read once, so the null check and toJson use the same object;
        // without an AppInfo the result is JSON's NULL.
        AppInfo info = appInfo;
        return info == null ? JSONObject.NULL : info.toJson();
    }

    static String stackTraceOf(Throwable t) {
        return Logger.getStackTraceString(t);
    }
}
