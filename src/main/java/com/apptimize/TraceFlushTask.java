/*
 * Runs one flush of the MethodTracer's log writer and debug writer, in that order, after clearing
 * flushScheduled. A writer that is null is skipped.
 */
package com.apptimize;

import java.io.OutputStreamWriter;

class TraceFlushTask implements Runnable {
    final MethodTracer tracer;

    TraceFlushTask(MethodTracer tracer) {
        this.tracer = tracer;
    }

    @Override
    public void run() {
        tracer.flushScheduled = false;
        flush(tracer.logWriter);
        flush(tracer.debugWriter);
    }

    private static void flush(OutputStreamWriter writer) {
        if (writer == null) {
            return;
        }
        // Locking on the writer means the flush cannot run inside any other block that is
        // synchronized on the same writer; a failed flush is logged and the task goes on.
        synchronized (writer) {
            try {
                writer.flush();
            } catch (Exception e) {
                Logger.errorFallbackThrowable(MethodTracer.TAG, "", e);
            }
        }
    }
}
