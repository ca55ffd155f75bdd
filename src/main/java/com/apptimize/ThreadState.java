/*
 * Holds per-thread tracing state for a MethodTracer: the thread's identity, a depth counter, a
 * suppression counter and one record slot for each allowed depth.
 */
package com.apptimize;

class ThreadState {
    final MethodTracer tracer;
    final String threadName;
    final long threadId;
    int depth;
    int suppressed;
    final RecordSlot[] slots = new RecordSlot[MethodTracer.maxDepth];

    ThreadState(MethodTracer tracer, Long threadId, String threadName) {
        this.tracer = tracer;
        // The boxed id is unboxed here, so a null id throws NullPointerException.
        this.threadId = threadId;
        this.threadName = threadName;
    }
}
