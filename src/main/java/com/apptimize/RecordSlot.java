/*
 * Holds a tracer plus a mutable event type, name and start time in nanoseconds.
 */
package com.apptimize;

class RecordSlot {
    final MethodTracer tracer;
    EventType type;
    String name;
    long startNanos;

    RecordSlot(MethodTracer tracer, AccessMarker marker) {
        this.tracer = tracer;
    }
}
