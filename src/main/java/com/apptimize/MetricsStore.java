/*
 * Records metric changes as numbered entries, folds them into per-metric totals for an upload, and
 * drops the entries an upload acknowledged. Every entry gets the next sequence number, so a
 * ResultsV3 names a range of entries by number. Entries can be kept through a PersistenceManager,
 * which restores them through setValue and writes them from value. All public methods lock the
 * store.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

// Holds the metric values recorded by the manager until an upload acknowledges them.
public class MetricsStore implements ValueHandler<JSONArray> {
    private final List<Entry> entries = new ArrayList<Entry>();
    private final List<Long> clearedTests = new ArrayList<Long>();
    private final long flushThreshold;
    /**
     * The highest number given out so far; the first entry recorded in a fresh store gets 1.
     */
    private long sequence;
    /**
     * Set by close, after which record ignores new values.
     */
    private boolean closed;
    private PersistenceManager persistence;

    public MetricsStore(long flushThreshold) {
        this.flushThreshold = flushThreshold;
    }

    // Keeps the entries in the given storage: what was recorded before comes back now, changes are saved soon.
    void persistWith(PersistenceManager persistence) {
        this.persistence = persistence.attach(PersistenceManager.jsonArrayType, this);
    }

    private void changed() {
        if (persistence != null) {
            persistence.saveSoon();
        }
    }

    @Override
    public String key() {
        return "";
    }

    @Override
    public synchronized void setValue(JSONArray stored) {
        // Restored entries are added after any already held, and sequence rises to the highest
        // stored seq so that new entries number after them. Null arrays and non-array elements are
        // skipped.
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONArray e = stored.optJSONArray(i);
            if (e != null) {
                Entry entry = new Entry(e.optString(0), e.optDouble(1), e.optBoolean(2), e.optLong(3));
                entry.seq = e.optLong(4);
                entries.add(entry);
                sequence = Math.max(sequence, entry.seq);
            }
        }
    }

    @Override
    public synchronized boolean isUnset() {
        return entries.isEmpty();
    }

    @Override
    public synchronized Object value() throws JSONException {
        JSONArray json = new JSONArray();
        for (Entry entry : entries) {
            // The field order name, value, replace, first, seq must match the indexes setValue
            // reads.
            json.put(new JSONArray().put(entry.name).put(entry.value).put(entry.replace).put(entry.first).put(entry.seq));
        }
        return json;
    }

    public synchronized ResultsV3 getResults() {
        Map<String, Double> values = new LinkedHashMap<String, Double>();
        // With no entries, the range is sequence+1 to sequence, which holds no number.
        long start = sequence + 1;
        for (Entry entry : entries) {
            Double old = values.get(entry.name);
            // A replacing entry overwrites the running total and other entries add to it: add 2,
            // add 3, set 1, add 4 gives 2, 5, 1, 5.
            values.put(entry.name, entry.replace || old == null ? entry.value : old + entry.value);
            start = Math.min(start, entry.first);
        }
        return new ResultsV3(values, new ArrayList<Long>(clearedTests), entries.size(), start, sequence);
    }

    public long getFlushThreshold() {
        return flushThreshold;
    }

    // Folds the entries recorded in [start, end] into one entry per metric.
    public synchronized void merge(long start, long end) {
        Map<String, Entry> merged = new LinkedHashMap<String, Entry>();
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            // Only entries lying wholly inside the range are folded; the others stay as they are.
            if (entry.first < start || entry.seq > end) {
                continue;
            }
            it.remove();
            Entry into = merged.get(entry.name);
            if (into == null) {
                merged.put(entry.name, entry);
            } else {
                // The earliest entry absorbs the rest. Add 2 (seq 1), add 3 (seq 2) and set 1 (seq
                // 3), merged over 1 to 3, become one replacing entry of value 1 with first 1 and
                // seq 3.
                into.value = entry.replace ? entry.value : into.value + entry.value;
                into.replace = into.replace || entry.replace;
                into.seq = entry.seq;
            }
        }
        entries.addAll(merged.values());
        changed();
    }

    public synchronized void clearTest(long testId) {
        clearedTests.add(testId);
    }

    public synchronized void addValue(String name, double value) {
        record(name, value, false);
    }

    public synchronized void setValue(String name, double value) {
        record(name, value, true);
    }

    private void record(String name, double value, boolean replace) {
        if (closed) {
            return;
        }
        entries.add(new Entry(name, value, replace, ++sequence));
        changed();
    }

    // Drops what an acknowledged upload carried; later entries stay.
    public synchronized void removeResults(ResultsV3 results) {
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            // Matched by seq, so a merged entry is dropped when its last number falls inside the
            // acknowledged range.
            if (entry.seq >= results.getStart() && entry.seq <= results.getEnd()) {
                it.remove();
            }
        }
        // Cleared test ids are held in memory only, because value writes entries alone.
        clearedTests.removeAll(results.clearedTests);
        changed();
    }

    public synchronized void close() {
        closed = true;
        if (persistence != null) {
            // Saves now rather than soon, so entries recorded before closing are written out.
            persistence.save();
        }
    }

    private static final class Entry {
        final String name;
        /**
         * first stays the number the entry was created with, while seq moves to the last number
         * folded into it.
         */
        final long first;
        double value;
        boolean replace;
        long seq;

        Entry(String name, double value, boolean replace, long seq) {
            this.name = name;
            this.value = value;
            this.replace = replace;
            this.first = seq;
            this.seq = seq;
        }
    }
}
