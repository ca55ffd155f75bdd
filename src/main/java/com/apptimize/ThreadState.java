package com.apptimize;

class ThreadState {
    final MethodTracer this$0;
    final String threadName;
    final long threadId;
    int depth;
    int suppressed;
    final RecordSlot[] slots = new RecordSlot[MethodTracer.maxDepth];

    ThreadState(MethodTracer tracer, Long threadId, String threadName) {
        this.this$0 = tracer;
        this.threadId = threadId;
        this.threadName = threadName;
    }
}
