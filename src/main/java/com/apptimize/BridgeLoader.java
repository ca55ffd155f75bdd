/*
 * Finds the bridge class by reflection, measures three library mappings in the process memory map,
 * and passes their addresses, class names and the target SDK to the bridge's native init through
 * NativeInitTask. The static result, read after that task has run, decides the outcome: only 0
 * means running. After success, install hands batches of methods to the bridge and counts them.
 * Any failure goes through onBridgeFailure, which marks the loader stopped and clears
 * ApptimizeCore's hook table.
 */
package com.apptimize;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Loads the native method-hook bridge and starts it; on any failure the SDK runs on without hooks.
 */
class BridgeLoader {
    static long storedValue;
    static final String TAG = BridgeLoader.class.getSimpleName();
    static String logTag = TAG;
    /**
     * Status left by the native init. load treats null or any nonzero value as failure.
     */
    static Integer result;
    Class<?> bridgeClass;
    Object nativeContext;
    final NativeLog logger = new NativeLog();
    /**
     * Volatile, so other threads see the stopped state right after onBridgeFailure.
     */
    private volatile boolean running;
    /**
     * Running total of methods handed to install. It is never lowered, not even on failure.
     */
    private int hookCount;

    BridgeLoader(Context context) {
        this.nativeContext = context.getApplicationContext();
    }

    boolean isRunning() {
        return running;
    }

    long getCount() {
        return hookCount;
    }

    /** Finds the bridge class and runs its native init; false (after onBridgeFailure) when any step fails. */
    boolean load() {
        try {
            // Initializes the class with this class's loader. A missing class or a failing static
            // init ends up in the catch below.
            bridgeClass = Class.forName("", true, BridgeLoader.class.getClassLoader());
            // The init method is looked up by its exact parameter list, so any mismatch throws
            // NoSuchMethodException and ends the load.
            Method initNative = bridgeClass.getDeclaredMethod("",
                    long.class, long.class, long.class, long.class, long.class, long.class, long.class, long.class,
                    String.class, String.class, Object.class, String.class, String.class, int.class,
                    long.class, long.class, long.class, long.class, long.class, boolean.class, boolean.class);
            // Each mapping is {start, end, executable end}; a library with no matching lines gives
            // all zeros.
            long[] art = findMapping("");
            long[] compiler = findMapping("");
            long[] crash = findMapping("");
            new NativeInitTask(this, initNative, art[0], art[1], art[2], compiler[0], compiler[1], compiler[2],
                    crash[0], crash[1], ApptimizeCore.class.getName(), "", NativeLog.class.getName(), "",
                    ((Context) nativeContext).getApplicationInfo().targetSdkVersion, new UnsafeOffsets(art, compiler, crash),
                    BuildFlags.debugEnabled).run();
            // result is static and set by the init task, so it must be read only after run() has
            // returned.
            if (result == null || result != 0) {
                onBridgeFailure();
                return false;
            }
            running = true;
            try {
                // The counter hook is optional: without that method the bridge still counts as
                // running.
                ApptimizeCore.addHookIfAbsent(Activity.class.getDeclaredMethod(""), new CounterHandler(this));
            } catch (NoSuchMethodException e) {
                Logger.warningFallbackThrowable(TAG, "", e);
            }
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError | IOException e) {
            Logger.warningFallback(TAG, "" + e);
            onBridgeFailure();
            return false;
        }
    }

    /** Asks the bridge to hook the given methods; the counter handler pushes the new count once. */
    void install(List<Method> methods) {
        try {
            // A static invoke with the whole batch as one array argument; the cast to Object keeps
            // the array from being spread as varargs.
            bridgeClass.getMethod("", Method[].class).invoke(null, (Object) methods.toArray(new Method[0]));
            // Counted only after invoke returns without throwing.
            hookCount += methods.size();
        } catch (Exception e) {
            Logger.warningFallbackThrowable(TAG, "", e);
            onBridgeFailure();
        }
    }

    void onBridgeFailure() {
        running = false;
        ApptimizeCore.hooks.clear();
        Logger.warningFallback(TAG, "" + Build.VERSION.SDK_INT);
    }

    /** Start, end and end of the executable part of the named library in this process's memory map. */
    private static long[] findMapping(String library) throws IOException {
        long[] range = {0, 0, 0};
        BufferedReader reader = new BufferedReader(new FileReader(""));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                StringTokenizer fields = new StringTokenizer(line);
                // Keeps only lines with at least six whitespace-separated fields whose text ends
                // with the library name; all other lines are skipped.
                if (fields.countTokens() < 6 || !line.trim().endsWith(library)) {
                    continue;
                }
                String bounds = fields.nextToken();
                String permissions = fields.nextToken();
                int dash = bounds.indexOf('-');
                // Bounds are "start-end" in hex, e.g. 7f00-7f80 gives start 0x7f00 and end 0x7f80.
                long start = Long.parseLong(bounds.substring(0, dash), 16);
                long end = Long.parseLong(bounds.substring(dash + 1), 16);
                range[0] = range[0] == 0 ? start : Math.min(range[0], start);
                range[1] = Math.max(range[1], end);
                // Only lines whose permissions contain x move the executable end.
                if (permissions.indexOf('x') >= 0) {
                    range[2] = Math.max(range[2], end);
                }
            }
        } finally {
            // Closed in finally, so a parse error still releases the reader before the exception
            // leaves.
            reader.close();
        }
        return range;
    }

    /** Where the bridge's log lines go: the native side logs through this class. */
    static class NativeLog implements LogSource, LogWriter {
        /**
         * This object acts as both the log source and the writer, so every line comes back through
         * write.
         */
        private final SourceLogger log = new SourceLogger(this, this);

        SourceLogger getLog() {
            return log;
        }

        @Override
        public String getName() {
            return TAG;
        }

        @Override
        public void write(String tag, String source, String message, Object[] args) {
            // Bridge messages are logged as fallback warnings, with the arguments appended as a
            // bracketed list.
            Logger.warningFallback(source, message + Arrays.toString(args));
        }
    }
}
