/*
 * Holds the values map, the cleared test ids, a count and the start and end sequence numbers
 * exactly as passed in; the constructor copies none of them.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// An immutable view of the metric entries recorded between sequence numbers start and end.
public class ResultsV3 {
    private final Map<String, Double> values;
    final List<Long> clearedTests;
    private final int count;
    private final long start;
    private final long end;

    ResultsV3(Map<String, Double> values, List<Long> clearedTests, int count, long start, long end) {
        this.values = values;
        this.clearedTests = clearedTests;
        this.count = count;
        this.start = start;
        this.end = end;
    }

    public int getResultCount() {
        return count;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public Map<String, Double> getValues() {
        // Returns a fresh LinkedHashMap on each call, so changes to the result leave this object
        // untouched; iteration order follows the held map.
        return new LinkedHashMap<String, Double>(values);
    }
}
