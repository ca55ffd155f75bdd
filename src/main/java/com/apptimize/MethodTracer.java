/*
 * Keeps a per-thread stack of traced methods and events and writes each finished entry to a trace
 * log, with thread, depth, start offset and duration in microseconds; a second writer takes
 * free-form debug lines. Each thread gets a ThreadState from a shared map. record pushes a slot
 * and popTrace pops it and writes the line, so each trace call must be paired with a later
 * popTrace on the same thread. Any exception inside tracing sets a static disabled flag that
 * silences the trace methods and popTrace. Each write queues a single delayed TraceFlushTask on
 * the main-looper handler.
 */
package com.apptimize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides optional verbose tracing of method calls and events, written to log
 * files in the application's files directory.
 *
 **/
public class MethodTracer {

    static final String TAG = MethodTracer.class.getSimpleName();

    public static int callDepth = 0;
    /**
     * Entries at or beyond this depth are not stored in slots; pushTrace writes them out as soon
     * as they arrive.
     */
    static int maxDepth = 4;
    static int maxRecords = 50;
    /**
     * logDebug and logMessage go only through this field, not through the singleton, so they do
     * nothing until it is assigned.
     */
    public static MethodTracer instance = null;
    private static MethodTracer singleton = null;
    /**
     * Only logError sets this, and nothing in this class clears it, so one failure stops all later
     * trace calls.
     */
    private static boolean disabled = false;
    /**
     * isTraceable excludes any method whose name equals one of these four values.
     */
    private static String firstIgnoredName = ApptimizeCore.configToken;
    private static String secondIgnoredName = decode("");
    private static String thirdIgnoredName = decode("");
    private static String fourthIgnoredName = decode("");
    private static String loggableLabel = decode("");
    private static String eventLabel = decode("");
    private static String methodLabel = decode("");
    private static String endLabel = decode("");
    private static String beginLabel = decode("");

    /**
     * Keyed by thread id; currentThreadState guards it by locking the map itself.
     */
    private ThreadStateMap threadStates = new ThreadStateMap(this);
    /**
     * Caches that each lock their own map; methodEnabled holds the constants one or zero.
     */
    private Map<Method, String> methodNames = new HashMap<>();
    private Map<Method, Long> methodEnabled = new HashMap<>();

    /**
     * logWriter receives trace records, logMessage lines and errors, and debugWriter receives
     * logDebug lines; either stays null if its file could not be opened, which turns writes to it
     * into no-ops.
     */
    OutputStreamWriter logWriter = null;
    OutputStreamWriter debugWriter = null;
    /**
     * While this is true, scheduleFlush posts nothing more.
     */
    boolean flushScheduled = false;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null when tracing is built out, which makes getCallerName return an empty string.
     */
    private static final ConcurrentHashMap<Class<?>, String> classNames = BuildFlags.tracingEnabled ?
            new ConcurrentHashMap<Class<?>, String>() : null;

    /**
     * Base time: printed timestamps are microseconds elapsed since this tracer was constructed.
     */
    private long startNanos = System.nanoTime();
    /**
     * Accessed by index throughout, so reordering entries changes which text each message uses.
     */
    private static final String[] stringTable = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

    /**
     * Obtain MethodTracer singleton
     * @param context object is used for obtaining paths for log files
     */
    public static MethodTracer getInstance(Context context) {
        // Lazy creation with no locking; the trace log is opened only when tracing is built in,
        // but the debug log is opened every time.
        if (singleton == null) {
            singleton = new MethodTracer(context, BuildFlags.tracingEnabled);
        }
        return singleton;
    }

    private MethodTracer(Context context, boolean autoStart) {
        try {
            if (autoStart) {
                Logger.infoLocal(TAG, stringTable[13] + context.getFilesDir().getAbsolutePath());
                // Deleting the file first makes each run start empty, even though the stream opens
                // in append mode.
                File f = new File(context.getFilesDir().getAbsolutePath(), stringTable[11]);
                f.delete();
                logWriter = new OutputStreamWriter(new FileOutputStream(f, true), stringTable[14]);
                System.out.println(stringTable[18] + logWriter + stringTable[17] + f);
            }
            Logger.infoFallback(TAG, stringTable[21] + context.getFilesDir().getAbsolutePath() + "" + stringTable[16]);
            File f = new File(context.getFilesDir().getAbsolutePath(), stringTable[20]);
            f.delete();
            debugWriter = new OutputStreamWriter(new FileOutputStream(f, true), stringTable[15]);
            System.out.println(stringTable[22] + debugWriter + stringTable[12] + f);
        }
        catch (Exception ex) {
            Logger.infoLocalThrowable(TAG, stringTable[19], ex);
        }
    }

    /**
     * Method tracing: records entry into the given method
     * @param m the method being traced
     * @param depthCheck unused
     */
    public void traceMethod(Method m, int depthCheck) {
        try {
            // An early return pushes nothing, so the caller's paired popTrace has to be skipped as
            // well, or it removes the entry below.
            if ((!BuildFlags.tracingEnabled) || disabled || (null == m)) {
                return;
            }
            if (!isTraceable(m)) {
                return;
            }
            record(EventType.METHOD, describeMethod(m));
        } catch (Exception e) {
            // logError disables tracing for every thread, not just this call.
            logError(e);
        }
    }
    /**
     * Generic tracing: call to record event named after the object parameter.
     * @param param object whose description names the event
     */
    public void traceBegin(Object param) {
        try {
            if ((!BuildFlags.tracingEnabled) || disabled) {
                return;
            }
            record(EventType.BEGIN, describeObject(param));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Generic tracing: call to record event named after the object parameter.
     * @param param object whose description names the event
     */
    public void traceEnd(Object param) {
        try {
            if ((!BuildFlags.tracingEnabled) || disabled) {
                return;
            }
            record(EventType.END, describeObject(param));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Generic tracing: call to record event named after the object parameter.
     * @param param object whose description names the event
     */
    public void traceEvent(Object param) {
        try {
            if ((!BuildFlags.tracingEnabled) || disabled) {
                return;
            }
            record(EventType.EVENT, describeObject(param));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Generic tracing: call to record event named after the object parameter.
     * @param item NamedItem whose name names the event
     */
    public void traceLoggable(NamedItem item) {
        try {
            if ((!BuildFlags.tracingEnabled) || disabled) {
                return;
            }
            // A NamedItem takes describeObject's direct-return branch.
            record(EventType.LOGGABLE, describeObject(item));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Log a message
     * @param message the string that will be included in the log
     */
    public static void logDebug(String message) {
        if (MethodTracer.instance != null) {
            MethodTracer.instance.writeLine(message, true);
        }
    }

    public static void logMessage(String message) {
        if (MethodTracer.instance != null) {
            MethodTracer.instance.writeLine(message, false);
        }
    }

    private void writeLine(String message, boolean isLoud) {
        // isLoud selects the debug writer and also echoes the line to the verbose log.
        OutputStreamWriter writer = isLoud ? debugWriter : logWriter;
        if (null != writer) {
            ThreadState state = currentThreadState();
            // Locking the writer keeps lines from different threads from interleaving; writeRecord
            // and logError lock the same writer.
            synchronized (writer) {
                try {
                    // The timestamp is in microseconds since startNanos; for example, 2,500,000 ns
                    // elapsed prints 2500.
                    String line = state.threadName + "" + state.threadId + "" + state.depth + " " + ((System.nanoTime() - startNanos) / 1000) + stringTable[1] + message;
                    writer.write(line + "\n");
                    if (isLoud) {
                        Logger.verboseFallback(TAG, stringTable[2] + line);
                    }
                    scheduleFlush();
                } catch (Exception e) {
                    Logger.errorFallbackThrowable(TAG, stringTable[0], e);
                }
            }
        }
    }

    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        // The key is chosen by position modulo 5, so positions 0 and 5 share one key. Because XOR
        // undoes itself, applying this twice returns the input. Interning makes equal results
        // share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private void record(EventType type, String name) {
        ThreadState state = currentThreadState();
        // While suppressed is positive, each new entry only raises the count and popTrace lowers
        // it, so they cancel out without touching the stack.
        if (0 < state.suppressed) {
            ++state.suppressed;
            return;
        }
        pushTrace(state, type, name, System.nanoTime());
    }

    /**
     * Call this method to end a trace of a method/event.
     */
    public void popTrace() {
        try {
            if ((!BuildFlags.tracingEnabled) || disabled) {
                return;
            }
            ThreadState state = currentThreadState();
            if (0 < state.suppressed) {
                --state.suppressed;
                return;
            }
            // A pop at depth zero has no matching push and is ignored.
            if (0 >= state.depth) {
                return;
            }
            // Depth drops even for entries past maxDepth; pushTrace already wrote those, so
            // nothing more is output.
            int slot = --state.depth;
            if (slot >= maxDepth) {
                return;
            }
            long startNanos = state.slots[slot].startNanos;
            // Example: an entry pushed 1,000,000 ns after startNanos and popped 3,500,000 ns later
            // prints start 1000 and duration 3500.
            long durationNanos = System.nanoTime() - state.slots[slot].startNanos;
            writeRecord(state.threadName, state.threadId, state.slots[slot].type, state.slots[slot].name, slot, startNanos, durationNanos);
        } catch (Exception e) {
            logError(e);
        }
    }

    private void pushTrace(ThreadState state, EventType type, String name, long startNanos) {
        int slot = state.depth;
        if (slot < maxDepth) {
            // Each slot object is created once per depth and reused by later entries at that
            // depth.
            if (null == state.slots[slot]) {
                state.slots[slot] = new RecordSlot(this, null);
            }
            state.slots[slot].type = type;
            state.slots[slot].name = name;
            state.slots[slot].startNanos = startNanos;
        } else {//emergency, write this trace now because we won't keep it in memory
            // The duration passed is minus one nanosecond, which integer division by 1000 in
            // writeRecord prints as 0.
            writeRecord(state.threadName, state.threadId, type, name, slot, System.nanoTime(), -one);
        }
        // Depth rises in both branches, so popTrace stays balanced with pushTrace.
        ++state.depth;
    }

    private ThreadState currentThreadState() {
        Long id = Thread.currentThread().getId();
        ThreadState state;
        // The check and the insert run under one lock so concurrent threads never touch the map at
        // the same time. The returned state is used without the lock because the shown code
        // reaches a state only from its own thread.
        synchronized (threadStates) {
            if ((state = threadStates.get(id)) == null) {
                state = new ThreadState(this, id, Thread.currentThread().getName());
                threadStates.put(id, state);
            }
        }
        return state;
    }

    private String describeMethod(Method tracedMethod) {
        String name;
        synchronized (methodNames) {
            // Method.toString is computed once per Method and cached. Method equality compares
            // class, name and signature, so separate Method instances for one method share an
            // entry.
            if (null == (name = methodNames.get(tracedMethod))) {
                name = tracedMethod.toString();
                methodNames.put(tracedMethod, name);
            }
        }
        return name;
    }

    private String describeObject(Object param) {
        // Kept when no branch produces a name or when any step throws.
        String name = stringTable[4];
        try {
            if (param instanceof Task) {
                name = ((Task)param).getName();
            } else {
                if (param instanceof Config) {
                    name =  ((Config)param).getName();
                } else {
                    if (param instanceof NamedItem) {
                        return ((NamedItem)param).getName();
                    } else {
                        // Invokes the public no-argument method named by stringTable[3] by
                        // reflection. A null param, a missing method or a null result throws, and
                        // the default name is kept.
                        return param.getClass().getMethod(stringTable[3]).invoke(param).toString();
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return name;
    }

    private boolean isTraceable(Method tracedMethod) {
        Long enabled;
        synchronized (methodEnabled) {
            // The decision is made once per Method and cached as one or zero.
            if (null == (enabled = methodEnabled.get(tracedMethod))) {
                String name = tracedMethod.getName();
                if (DeviceIds.equal(firstIgnoredName, name) || DeviceIds.equal(secondIgnoredName, name) || DeviceIds.equal(thirdIgnoredName, name) || DeviceIds.equal(fourthIgnoredName, name)) {
                    enabled = zero;
                } else {
                    enabled = one;
                }
                methodEnabled.put(tracedMethod, enabled);
            }
        }
        // Comparing a long with a Long unboxes the Long, so this compares values rather than
        // references.
        return one == enabled;
    }

    private void writeRecord(String threadName, long threadId, EventType type, String name, int callDepth, long startNanos, long durationNanos) {
        if (null != logWriter) {
            synchronized (logWriter) {
                try {
                    // Each event type maps to its label; any other value falls back to
                    // stringTable[24].
                    String firstChar = type == EventType.METHOD ? methodLabel
                            : type == EventType.BEGIN ? beginLabel
                            : type == EventType.END ? endLabel
                            : type == EventType.EVENT ? eventLabel
                            : type == EventType.LOGGABLE ? loggableLabel
                            : stringTable[24];
                    // The startNanos parameter shadows the field, so this.startNanos is needed to
                    // print the start as an offset from construction.
                    logWriter.write(threadName + "" + threadId + "" + callDepth + " " + ((startNanos - this.startNanos) / 1000) + stringTable[25] + durationNanos / 1000 + stringTable[23] + firstChar + " " + name + "\n");
                    scheduleFlush();
                } catch (Exception e) {
                    Logger.errorFallbackThrowable(TAG, stringTable[26], e);
                }
            }
        }
    }

    private void scheduleFlush() {
        // Writes made while a flush is pending post nothing, so they are batched behind a single
        // task run 5000 ms later on the main looper.
        if (!flushScheduled) {
            handler.postDelayed(new TraceFlushTask(this), 5000);
            flushScheduled = true;
        }
    }

    private void logError(Exception ex) {
        // Disabling first means that tracing a failure in the writes below cannot call back into
        // tracing.
        disabled = true;
        try {
            if (null != logWriter) {
                synchronized (logWriter) {
                    try {
                        logWriter.write(stringTable[10] + ex.getMessage() + " " + Logger.getStackTraceString(ex) + "\n");
                        // Flushed at once so the error reaches the file without waiting for a
                        // scheduled flush.
                        logWriter.flush();
                    } catch (Exception e) {
                        Logger.errorFallbackThrowable(TAG, stringTable[9], e);
                    }
                }
            }
            Logger.errorFallbackThrowable(TAG, stringTable[8], ex);
        } catch (Exception ignored) {

        }
    }

    /**
     * Describes the caller for the given object's class from the current stack trace;
     * results are cached per class.
     */
    public static String getCallerName(Object object) {
        if (null == classNames) {
            return "";
        }
        String result;
        // Cached by the argument's runtime class, so the first caller found for a class is reused
        // for every later call with that class. A null object throws here, outside the try.
        if (null == (result = classNames.get(object.getClass()))) {
            try {
                result = stringTable[7];
                StackTraceElement[] lines = Thread.currentThread().getStackTrace();
                for (int i = 0; i < lines.length; i++) {
                    // Finds the first frame whose file name matches stringTable[5] and treats the
                    // frame two below it as the caller; a frame with no file name throws and
                    // yields stringTable[6].
                    if ((lines[i].getFileName().equals(stringTable[5]))) {
                        if (i + 2 >= lines.length) {
                            break;
                        }
                        result = lines[i + 2].getFileName() + "" + lines[i + 2].getLineNumber();
                        String fileName = lines[i + 2].getFileName();
                        // Searches deeper frames from the caller's file for a class that
                        // hasNumericSuffix rejects, then puts its short class name and method name
                        // in front of the file and line.
                        for (int j = i + 3; j < lines.length; j++) {
                            if (DeviceIds.equal(fileName, lines[j].getFileName())) {
                                String className = lines[j].getClassName();
                                int packageSeparator;
                                if (className != null && !hasNumericSuffix(className)) {
                                    if ((packageSeparator = className.lastIndexOf("")) != -1) {
                                        className = className.substring(packageSeparator + 1);
                                    }
                                    result = "" + className + "" + lines[j].getMethodName() + "" + result;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                // Only a scan that completes is cached; after an exception the fallback is
                // returned and the scan runs again on the next call.
                classNames.put(object.getClass(), result);
            } catch (Exception x) {
                result = stringTable[6];
            }
        }
        return result;
    }

    /**
     * These are compared against methodEnabled entries and used as the duration for overflow
     * entries.
     */
    private static final long one = 1;
    private static final long zero = 0;

    private static boolean hasNumericSuffix(String s) {
        // Steps through each occurrence of the search string and returns true as soon as one is
        // followed by a digit; it returns false if no occurrence is found or one ends the string.
        int start = 0;
        while (start < s.length()) {
            int index = s.indexOf("", start);
            if (index < 0 || index == s.length() - 1) {
                return false;
            }
            if (s.charAt(index + 1) >= '0' && s.charAt(index + 1) <= '9') {
                return true;
            }
            start = index + 1;
        }
        return false;
    }

}
