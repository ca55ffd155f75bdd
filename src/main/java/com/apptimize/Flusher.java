/*
 * Runs a trace flush right away, on the calling thread, if a MethodTracer instance has been set;
 * otherwise it does nothing.
 */
package com.apptimize;

class Flusher {
    static void flush() {
        MethodTracer tracer = MethodTracer.instance;
        if (tracer != null) {
            new TraceFlushTask(tracer).run();
        }
    }
}
