/*
 * Maps thread ids to their ThreadState and keeps the MethodTracer they belong to.
 */
package com.apptimize;

import java.util.HashMap;

class ThreadStateMap extends HashMap<Long, ThreadState> {
    final MethodTracer tracer;

    ThreadStateMap(MethodTracer tracer) {
        this.tracer = tracer;
    }
}
