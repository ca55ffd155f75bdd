/*
 * Records debug events as pretty-printed JSON lines appended to a file in the app's files
 * directory, but only when EventLogFlags.debugEnabled is set and enable() has been called. init
 * stores the task runner, context, experiment manager and log session in static fields and starts
 * a timer task that runs every second after a one-second delay. The log methods build a JSONObject
 * from their arguments and pass it to writeEntry, which opens the writer lazily, stamps each line
 * with the session id and a running entry index, and flushes. disable closes the writer, so the
 * next write reopens it. All state is static and shared by every caller.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {
    /**
     * Filled once by the static initializer and read by index throughout the class for keys,
     * placeholders, filters and log text.
     */
    private static final String[] strings = new String[27];

    static {
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        // encoded must have no more entries than strings holds (27), or class initialization fails
        // with an index error.
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    final static String tag = EventLogger.class.getSimpleName();
    /**
     * Held so writeEntry can read the session id from its store when it opens the writer; it is
     * null until init runs with debugging on.
     */
    private static TaskRunner storeOwner = null;
    private static Context context = null;
    private static ExperimentManager manager = null;
    private static LogSession session = null;
    /**
     * Checked by every logging method together with debugEnabled; while it is false, events are
     * dropped rather than queued.
     */
    static boolean enabled = false;
    /**
     * Once true, sendSessionData stops logging the config snapshot; nothing in this class sets it
     * back to false.
     */
    private static boolean flagged = false;
    static long counter = 0;
    private static Timer timer = null;
    /**
     * It is null whenever no file is open; writeEntry opens it on demand and disable closes and
     * clears it.
     */
    private static OutputStreamWriter writer = null;
    /**
     * Rises by one for each written line and is never reset here, not even by resetCounter.
     */
    private static int entryIndex = 0;
    private static int sessionId = 0;

    // Each character is XORed with a repeating five-value key.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by i % 5, so position 7 uses key 63 and position 10 wraps back to
            // 109.
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static void init(TaskRunner storeOwner, Context appContext, ExperimentManager experimentManager, LogSession logSession) {
        if (EventLogFlags.debugEnabled) {
            EventLogger.storeOwner = storeOwner;
            context = appContext;
            manager = experimentManager;
            session = logSession;
            // The guard keeps a single timer, while repeated calls still replace the stored
            // references.
            if (timer == null) {
                (timer = new Timer()).schedule(new EventLogTask(), 1000L, 1000L);
            }
        }
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        // This is logged before enabled is cleared, because every log method discards input once
        // enabled is false.
        logMessageWithTrace(strings[6]);
        enabled = false;
        if (EventLogger.writer != null) {
            try {
                (EventLogger.writer).close();
            } catch (IOException ex) {
            } finally {
                // Clearing the writer even when close fails makes the next writeEntry open a fresh
                // append stream.
                EventLogger.writer = null;
            }
        }
    }

    /**
     * Only counter is cleared; entryIndex and sessionId are untouched.
     */
    public static void resetCounter() {
        counter = 0L;
    }

    public static void sendSessionData() {
            if (!EventLogFlags.debugEnabled) {
                return;
            }
            if (EventLogger.enabled) {
                Log.i(EventLogger.tag, EventLogger.strings[1]);
                if (!EventLogger.flagged) {
                    // manager and session are dereferenced without null checks, so init must
                    // already have run with debugging on.
                    final ExperimentConfig snapshot = manager.getCurrentSnapshot();
                    if (snapshot != null) {
                        try {
                            logEvent(EventLogger.strings[0], snapshot.toJson());
                            // flagged is set only after a successful toJson, so a JSONException
                            // leaves it false and the next call retries.
                            EventLogger.flagged = true;
                        } catch (JSONException ex) {
                        }
                    }
                }
                // Enrollments are logged on every call, unlike the config snapshot, which is
                // logged once.
                final ExperimentSnapshot state = manager.getSnapshot();
                if (state != null) {
                    logEvent(EventLogger.strings[2], state.getEnrollments());
                }
                session.refreshAll();
            }
    }

    public static void logEvent(final String key, final Object value) {
        logEventDetailed(key, value, null, null);
    }

    public static void logEventDetailed(final String key, final Object value, final Object extra, final Object[] args) {
        final boolean debugOverride = Logger.debugOverride;
        if (!EventLogFlags.debugEnabled) {
            return;
        }
        if (EventLogger.enabled) {
            String string;
            // A null value is replaced by a placeholder from the string table, so the key is still
            // recorded.
            if (value == null) {
                string = EventLogger.strings[22];
            }
            else {
                string = value.toString();
            }
            try {
                // An event is dropped without writing anything when its text contains either of
                // two string-table entries.
                if (string.contains(EventLogger.strings[21]) || string.contains(EventLogger.strings[20])) {
                    return;
                }
                // The value is stored under the caller's key, extra under a fixed key, and each
                // non-null args element under its index as text, so args[2] goes under "2".
                final JSONObject entry = new JSONObject().put(key, string);
                try {
                    if (extra != null) {
                        entry.put("", extra.toString());
                    }
                }
                catch (JSONException ex) {
                    // The exception is rethrown to the outer handler, which then writes an empty
                    // object in place of the entry.
                    throw ex;
                }
                if (args != null) {
                    int n = 0;
                    while (n < args.length) {
                        try {
                            if (args[n] != null) {
                                entry.put("" + n, args[n].toString());
                            }
                        }
                        catch (JSONException ex) {
                            throw ex;
                        }
                        ++n;
                        // When Logger.debugOverride is set, the loop stops after n becomes 1, so
                        // only args[0] can be recorded.
                        if (debugOverride) {
                            break;
                        }
                    }
                }
                writeEntry("", entry);
            }
            catch (JSONException ex) {
                // A failed build still produces one entry, an empty object, so a call is never
                // silently lost here.
                writeEntry("", new JSONObject());
            }
        }
    }

    public static void logEventPair(final String key, final Object value) {
        // This delegates with no extra and no args, so the entry holds the value and the caller's
        // stack trace.
        logEventWithTrace(key, value, null, null);
    }

    public static void logEventWithTrace(final String key, final Object value, final Object extra, final Object[] args) {
        final boolean debugOverride = Logger.debugOverride;
        if (!EventLogFlags.debugEnabled) {
            return;
        }
        if (EventLogger.enabled) {
            String string;
            if (value == null) {
                string = EventLogger.strings[23];
            }
            else {
                string = value.toString();
            }
            try {
                if (string.contains(EventLogger.strings[26]) || string.contains(EventLogger.strings[25])) {
                    return;
                }
                // This works like logEventDetailed but also stores the current thread's stack
                // trace, and it uses its own placeholder and filter entries.
                final JSONObject entry = new JSONObject().put(key, string).put(EventLogger.strings[24], Arrays.toString(Thread.currentThread().getStackTrace()));
                try {
                    if (extra != null) {
                        entry.put("", extra.toString());
                    }
                }
                catch (JSONException ex) {
                    throw ex;
                }
                if (args != null) {
                    int n = 0;
                    while (n < args.length) {
                        try {
                            if (args[n] != null) {
                                entry.put("" + n, args[n].toString());
                            }
                        }
                        catch (JSONException ex) {
                            throw ex;
                        }
                        ++n;
                        if (debugOverride) {
                            break;
                        }
                    }
                }
                writeEntry("", entry);
            }
            catch (JSONException ex) {
                writeEntry("", new JSONObject());
            }
        }
    }

    public static void logMessageWithTrace(final String message) {
        if (EventLogFlags.debugEnabled && EventLogger.enabled) {
            try {
                // Records a message together with the current stack trace, which is the form
                // disable and writeEntry use for their markers.
                writeEntry("", new JSONObject().put(EventLogger.strings[19], message).put(EventLogger.strings[18], Arrays.toString(Thread.currentThread().getStackTrace())));
            }
            catch (JSONException ex) {
                writeEntry("", new JSONObject());
            }
        }
    }

    /**
     * list must be non-null; each Enrollment is serialized with toJson into an array stored beside
     * the message and stack trace.
     */
    public static void logList(final String message, final List<Enrollment> list) {
        final boolean debugOverride = Logger.debugOverride;
        if (!EventLogFlags.debugEnabled) {
            return;
        }
        if (EventLogger.enabled) {
            try {
                final JSONArray array = new JSONArray();
                for (Enrollment enrollment : list) {
                    array.put(enrollment.toJson());
                    // With debugOverride set, only the first enrollment is added.
                    if (debugOverride) {
                        break;
                    }
                }
                writeEntry("", new JSONObject().put(EventLogger.strings[4], message).put(EventLogger.strings[3], Arrays.toString(Thread.currentThread().getStackTrace())).put(EventLogger.strings[5], array));
            }
            catch (JSONException ex) {
                writeEntry("", new JSONObject());
            }
        }
    }

    /**
     * It is synchronized so that concurrent callers cannot interleave lines or open the writer
     * twice, and it returns early before init has supplied a context.
     */
    public static synchronized void writeEntry(final String prefix, final JSONObject jsonObject) {
        if (!EventLogFlags.debugEnabled || !EventLogger.enabled || EventLogger.context == null) {
            return;
        }
        final String header = "" + prefix + EventLogger.sessionId + "" + EventLogger.entryIndex + "";
        if (writer == null) {
            try {
                Logger.infoLocal(tag, EventLogger.strings[8] + context.getFilesDir().getAbsolutePath());
                final File file = new File(EventLogger.context.getFilesDir().getAbsolutePath(), EventLogger.strings[15]);
                // The file is opened in append mode, so entries from earlier opens stay in the
                // file and new lines follow them.
                writer = new OutputStreamWriter(new FileOutputStream(file, true), EventLogger.strings[10]);
                System.out.println(EventLogger.strings[11] + writer + EventLogger.strings[7] + file);
                // Any exception while opening is logged and swallowed; if it happens after the
                // writer is created, writing still goes ahead with the old sessionId.
                sessionId = storeOwner.getStore().getSessionId();
                // This call re-enters writeEntry on the same thread; the lock is reentrant and
                // writer is now set, so the marker's lines are written before the caller's object.
                logMessageWithTrace(EventLogger.strings[14] + sessionId);
            }
            catch (Exception ex) {
                Logger.infoLocalThrowable(tag, EventLogger.strings[9], ex);
            }
        }
        if (EventLogger.writer != null) {
            try {
                // toString(4) pretty-prints the object with a four-space indent, and the result is
                // split into lines so each one gets its own stamp.
                final String[] lines = jsonObject.toString(4).split(EventLogger.strings[13]);
                for (int i = 0; i < lines.length; ++i) {
                    // Each line carries prefix, sessionId and the current entryIndex, so a
                    // three-line object starting at index 10 is stamped 10, 11 and 12.
                    final String line = "" + prefix + sessionId + "" + EventLogger.entryIndex + EventLogger.strings[16] + lines[i];
                    ++EventLogger.entryIndex;
                    // A failed write of one line is ignored, but the index has already advanced,
                    // so later lines keep unique numbers.
                    if (EventLogger.writer != null) {
                        try {
                            (EventLogger.writer).write(line + "\n");
                        }
                        catch (Exception ex) {}
                    }
                }
                // The writer is flushed once per object rather than per line, and a flush failure
                // is ignored.
                try {
                    (EventLogger.writer).flush();
                }
                catch (Exception ex) {}
            }
            catch (JSONException ex) {
                // If pretty-printing fails, nothing is written for this object; only a local log
                // records the prefix and the object.
                Logger.infoLocalThrowable(tag, EventLogger.strings[12] + prefix + EventLogger.strings[17] + jsonObject, ex);
            }
        }
        if (prefix.startsWith("")) {
            EventLogger.flagged = true;
        }
        if (!prefix.startsWith("")) {
            resetCounter();
        }
    }
}
