/*
 * Wraps a long id, and two records are equal exactly when their ids match.
 */
package com.apptimize;

public class TaintedRecord {
    private final long id;

    public TaintedRecord(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TaintedRecord && ((TaintedRecord) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does: the id (1L << 32) | 1
        // gives (1 ^ 1) = 0.
        return (int) (id ^ (id >>> 32));
    }
}
