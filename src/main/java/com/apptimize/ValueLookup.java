/*
 * Reads a value by key, checks whether a key is present, or gives all values as a map.
 */
package com.apptimize;

import java.util.Map;

public interface ValueLookup {
    Object get(String key);

    boolean contains(String key);

    Map<String, Object> getValues();
}
