/*
 * Writes one message with its tag, source and arguments.
 */
package com.apptimize;

interface LogWriter {
    void write(String tag, String source, String message, Object[] args);
}
