/*
 * Forwards log entries as JSON objects to one attachable Transport; attach and detach swap it
 * under the class lock, and write does nothing while none is attached.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DebugLog {
    private static Transport transport;
    private static final ThreadLocal<Boolean> writing = new ThreadLocal<>();

    static synchronized void attach(Transport target) {
        transport = target;
    }

    static synchronized void detach() {
        transport = null;
    }

    static void write(String level, String tag, String message, Throwable t) {
        Transport target;
        // The transport is read under the lock but sent to outside it, so a slow send doesn't hold
        // up attach or detach.
        synchronized (DebugLog.class) {
            target = transport;
        }
        // The per-thread flag stops re-entry: if sending logs again on this thread, that nested
        // write returns instead of recursing.
        if (target == null || writing.get() != null) {
            return;
        }
        writing.set(Boolean.TRUE);
        try {
            JSONObject entry = new JSONObject();
            entry.put("", level);
            entry.put("", tag);
            entry.put("", message);
            if (t != null) {
                entry.put("", Logger.getStackTraceString(t));
            }
            target.send(entry);
        } catch (JSONException e) {
            // nothing to forward
        } finally {
            // Cleared in finally so a failed send doesn't mute this thread's later writes.
            writing.remove();
        }
    }
}
