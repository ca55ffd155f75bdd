/*
 * Passes trace messages to MethodTracer.logDebug, the id appended directly after the message.
 */
package com.apptimize;

class DebugTrace {
    static void trace(String message) {
        MethodTracer.logDebug(message);
    }

    static void trace(String message, Long id) {
        MethodTracer.logDebug(message + id);
    }
}
