package com.apptimize;

public class TaintedRecord {
    private final long id;

    public TaintedRecord(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
