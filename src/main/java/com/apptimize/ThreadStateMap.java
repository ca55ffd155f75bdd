package com.apptimize;

import java.util.HashMap;

class ThreadStateMap extends HashMap<Long, ThreadState> {
    final MethodTracer this$0;

    ThreadStateMap(MethodTracer tracer) {
        this.this$0 = tracer;
    }
}
