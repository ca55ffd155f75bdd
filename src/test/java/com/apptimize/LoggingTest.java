/*
 * Checks the SDK's logging paths under Robolectric: the Logger's level filter and debug switch as
 * seen in the shadow log, the method tracer's buffered trace file, the event logger's timed
 * session-data line, and the cache manager acting as a guard over lifecycle listeners. Every test
 * changes static state (log level, build flags, tracer instance, API guard), and tearDown puts
 * these back after each test so no setting leaks into the next one. Log output is matched by its
 * exact message through logged, which reduces each matching entry to its priority and tag.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @After
    public void tearDown() {
        // tearDown runs even when a test fails, so the WARNING level and the debug and tracing
        // flags never carry over into other tests.
        Logger.setLevel(ApptimizeOptions.LogLevel.VERBOSE);
        BuildFlags.debugEnabled = false;
        BuildFlags.tracingEnabled = false;
        MethodTracer.instance = null;
        Apptimize.apiGuard = null;
    }

    /**
     * Returns one string per shadow log entry whose message equals the text exactly: the priority
     * number followed by the tag, so a DEBUG entry (priority 3) tagged "t" gives "3t".
     */
    private static List<String> logged(String message) {
        List<String> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                levels.add(item.type + item.tag);
            }
        }
        return levels;
    }

    // A release build (debug off) writes only the fallback calls, at or above the set level; the tag is
    // the SDK's own. A debug build writes every call under its tag, whatever the level.
    @Test
    public void levelFilterReachesLogcat() {
        Logger.setLevel(ApptimizeOptions.LogLevel.WARNING);
        // With the level at WARNING, the info fallback is dropped, while the warning and local
        // error fallbacks pass.
        Logger.infoFallback("t", "info-fallback");
        Logger.warningFallback("t", "warning-fallback");
        Logger.errorFallbackLocal("t", "error-local");
        // error is not a fallback call, so in a release build it is dropped even though ERROR is
        // above the set level.
        Logger.error("t", "error-plain");
        assertEquals(0, logged("info-fallback").size());
        assertEquals(0, logged("error-plain").size());
        assertEquals("[" + Log.WARN + "]", logged("warning-fallback").toString());
        assertEquals("[" + Log.ERROR + "]", logged("error-local").toString());

        // The level stays at WARNING, yet the debug call is written once debug is on, under the
        // caller's tag "t".
        BuildFlags.debugEnabled = true;
        Logger.debug("t", "debug-plain");
        assertEquals("[" + Log.DEBUG + "t]", logged("debug-plain").toString());
    }

    // With tracing on, begin/event/method traces are written as their traces end, and the scheduled flush
    // pushes them out. The SDK cannot open its own trace writer (its file and charset names are blank), so the
    // test hands the tracer a writer on a file of its own and reads that file back.
    @Test
    public void traceWrittenAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BuildFlags.tracingEnabled = true;
        MethodTracer tracer = MethodTracer.getInstance(app);
        // Storing the tracer in the static field lets the static logMessage reach this same
        // tracer.
        MethodTracer.instance = tracer;
        File file = new File(app.getCacheDir(), "trace.txt");
        // The writer is swapped in before any trace starts, so every line goes to the test's file.
        tracer.logWriter = new OutputStreamWriter(new FileOutputStream(file));

        // The three traces nest, and each pop ends the innermost one, so the lines appear as
        // method, then event, then begin.
        tracer.traceBegin(new StopTask(null));
        tracer.traceEvent(new ActivityRefreshTask(null));
        tracer.traceMethod(Object.class.getMethod("hashCode"), 0);
        tracer.popTrace();
        tracer.popTrace();
        tracer.popTrace();
        MethodTracer.logMessage("note");
        // The file is still empty because the lines sit in the writer until the flush scheduled on
        // the main looper runs.
        assertEquals(0, file.length());
        // Moving the main looper five seconds forward runs that scheduled flush.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(4, lines.size());
        assertTrue(lines.get(0), lines.get(0).endsWith(" public native int java.lang.Object.hashCode()"));
        assertTrue(lines.get(1), lines.get(1).endsWith(" ActivityRefreshTask"));
        assertTrue(lines.get(2), lines.get(2).endsWith(" StopTask"));
        assertTrue(lines.get(3), lines.get(3).endsWith("note"));
        // flushScheduled is cleared once the flush has run, so the next trace schedules a new
        // flush.
        assertFalse(tracer.flushScheduled);
        // Closing the writer and clearing the field keeps later tests from writing to a closed
        // stream.
        tracer.logWriter.close();
        tracer.logWriter = null;
    }

    // In a debug build, setup starts the event logger's timer; once enabled it sends the session data each
    // second (its info line). Its file cannot open (name and charset blank) and every value contains the blank
    // marker, so the log calls write nothing and return quietly.
    @Test
    public void eventLoggerSendsSessionDataOnItsTimer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // EventLogFlags is not reset by tearDown, so the finally block turns it off and disables
        // the logger.
        EventLogFlags.debugEnabled = true;
        try {
            Apptimize.setup(app, "key");
            EventLogger.enable();
            EventLogger.logEvent("k", "v");
            EventLogger.logEventPair("k", "v");
            EventLogger.logMessageWithTrace("m");
            EventLogger.logList("l", new ArrayList<Enrollment>());
            String sent = Log.INFO + EventLogger.tag;
            // A direct call writes one info line under the logger's tag, which is the first count
            // checked.
            EventLogger.sendSessionData();
            assertEquals(1, Collections.frequency(logged(""), sent));
            // Polls up to 100 times at 30 ms (about 3 seconds) for the timer's own send; the loop
            // stops as soon as the second line appears.
            for (int i = 0; i < 100 && Collections.frequency(logged(""), sent) < 2; i++) {
                Thread.sleep(30);
            }
            assertEquals(2, Collections.frequency(logged(""), sent));
        } finally {
            EventLogFlags.debugEnabled = false;
            EventLogger.disable();
            // Clearing SetupWork.current and the attribute store undoes what setup left behind,
            // which tearDown does not cover.
            SetupWork.current = null;
            Apptimize.attributeStore = null;
        }
    }

    // The guard lets a guarded call through until the server's lists name this device; then a guarded
    // lifecycle listener is blocked (the facade's guarded call: SdkContextTest). The cache file is written, read and deleted
    // as the code does it (its charset name is blank, so the write and the read end in their catches).
    @Test
    public void guardBlocksAfterServerLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Apptimize.lastSetup = null;
        CacheManager guard = new CacheManager(app, Apptimize.services, true, false);
        // Installing the guard as the API guard makes it the one the SDK consults; tearDown clears
        // it again.
        Apptimize.apiGuard = guard;
        final List<String> calls = new ArrayList<>();
        ActivityListener listener = new GuardedActivityListener(guard, new ActivityListener() {
            public void onLaunched(Activity activity) {
                calls.add("launched");
            }

            public void onForeground(Activity activity) {
                calls.add("foreground");
            }

            public void onBackground() {
                calls.add("background");
            }
        });
        assertTrue(guard.isReady());
        // While the guard is ready, log returns false for this error.
        assertFalse(guard.log(ApptimizeOptions.LogLevel.ERROR, "t", "open"));
        // Before any server lists, the guarded listener passes the call through, so "background"
        // is recorded.
        listener.onBackground();

        guard.applyServerLists(new JSONObject().put("", new JSONArray().put(DeviceIds.getDeviceId())));
        assertTrue(guard.isEnabled());
        // Applying lists that name this device turns isEnabled on and isReady off, and from then
        // on the guarded listener drops calls, so onForeground leaves no trace.
        assertFalse(guard.isReady());
        listener.onForeground(null);
        assertEquals("[background]", calls.toString());

        // The cache file lives in the app's cache dir and is named by the device id.
        File cacheFile = new File(app.getCacheDir(), DeviceIds.getDeviceId());
        assertFalse(guard.writeCache("key"));
        // writeCache returns false, yet the file exists, so it is created before the write fails;
        // the read that follows returns null.
        assertTrue(cacheFile.exists());
        assertNull(guard.readCacheFile());
        guard.deleteCache();
        assertFalse(cacheFile.exists());
    }
}
