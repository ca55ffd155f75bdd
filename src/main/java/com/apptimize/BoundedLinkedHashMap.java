package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkedHashMap with a fixed maximal size: once it holds more than
 * maxEntries elements, the eldest inserted entry is removed.
 *
 * @param <K> The type of keys
 * @param <V> The type of values
 */
public class BoundedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    private final int maxEntries;

    public BoundedLinkedHashMap(int maxEntries) {
        super(maxEntries);
        this.maxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxEntries;
    }
}
