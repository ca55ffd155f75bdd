/*
 * Collects a streamed answer. Each text chunk is appended to lines, the static helpers record a
 * status line or an exception as error and log it, and finish marks the end and disconnects. The
 * shared fields change only under the request's lock, and logging happens after the lock is
 * released.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// Reads a streamed HTTP answer line by line.
class StreamRequest {
    private static final String TAG = "";

    private final List<String> lines = new ArrayList<String>();
    private HttpURLConnection connection;
    private String error;
    private boolean finished;

    synchronized void handleText(String line) {
        lines.add(line);
    }

    synchronized void finish() {
        // finished is set before disconnecting. A later close has no effect, because close clears
        // connection.
        finished = true;
        close();
    }

    synchronized void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    static void handleBytes(StreamRequest request, byte[] data) {
        // The whole chunk is decoded as UTF-8 and stored as one line.
        request.handleText(new String(data, StandardCharsets.UTF_8));
    }

    static void handleStatusError(StreamRequest request, String statusLine) {
        synchronized (request) {
            // Each new error replaces the earlier one, so only the last is kept.
            request.error = statusLine;
        }
        Logger.warning(TAG, "" + statusLine);
    }

    static void handleException(StreamRequest request, Exception e) {
        synchronized (request) {
            request.error = String.valueOf(e);
        }
        Logger.errorThrowable(TAG, "", e);
    }
}
