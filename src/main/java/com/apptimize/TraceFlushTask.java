package com.apptimize;

import java.io.OutputStreamWriter;

class TraceFlushTask implements Runnable {
    final MethodTracer this$0;

    TraceFlushTask(MethodTracer tracer) {
        this.this$0 = tracer;
    }

    @Override
    public void run() {
        this$0.flushScheduled = false;
        flush(this$0.logWriter);
        flush(this$0.debugWriter);
    }

    private static void flush(OutputStreamWriter writer) {
        if (writer == null) {
            return;
        }
        synchronized (writer) {
            try {
                writer.flush();
            } catch (Exception e) {
                Logger.errorFallbackThrowable(MethodTracer.TAG, "", e);
            }
        }
    }
}
