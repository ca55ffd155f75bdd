package com.apptimize;

class RecordSlot {
    final MethodTracer this$0;
    EventType type;
    String name;
    long startNanos;

    RecordSlot(MethodTracer tracer, AccessMarker marker) {
        this.this$0 = tracer;
    }
}
