/*
 * Capacity 2: adding a, b, c leaves [b, c]; drain returns them in insertion order and empties the
 * buffer.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the last {@code capacity} elements added until they are drained.
 */
class EventBuffer<E> {
    private final int capacity;
    private final LinkedList<E> items = new LinkedList<>();

    EventBuffer(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(E item) {
        items.add(item);
        // At most one element is evicted per add, which holds the size at capacity; with capacity
        // 0 each item is removed as soon as it is added.
        if (items.size() > capacity) {
            items.removeFirst();
        }
    }

    synchronized Iterable<E> drain() {
        List<E> drained = new ArrayList<>(items);
        items.clear();
        return drained;
    }
}
