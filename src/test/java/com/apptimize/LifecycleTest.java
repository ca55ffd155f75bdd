/*
 * Drives the SDK's activity lifecycle tracker with Robolectric activity controllers and checks
 * which calls its listeners get, and in what order: launched, background and foreground. setUp
 * runs SDK setup and takes the tracker and cache manager from the setup work it leaves in
 * SetupWork.current, so each test starts from a freshly wired SDK. Background is reported only
 * after a stop task runs on the shared timer thread, so every check that follows a stop first
 * waits on drainTimer. The second test shows that once the server lists are applied, an already
 * added listener gets no more calls, while a listener added later still learns the current stage.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends SdkTestBase {

    /** Records the tracker's calls, from whichever thread they come. */
    static class Recorder implements ActivityListener {
        /**
         * A copy-on-write list is used because the tracker may call in from the timer thread while
         * the test thread reads the list in its asserts.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void onLaunched(Activity activity) {
            calls.add("launched");
        }

        @Override
        public void onForeground(Activity activity) {
            calls.add("foreground");
        }

        @Override
        public void onBackground() {
            calls.add("background");
        }
    }

    private ActivityLifecycleTracker tracker;
    private CacheManager guard;

    public LifecycleTest() {
        super(false);
    }

    @Before
    public void setUp() {
        Apptimize.setup(app, KEY);
        // The fields below are read from SetupWork.current, so setup must have filled it; a null
        // here fails the test at once instead of with a later NullPointerException.
        assertNotNull(SetupWork.current);
        tracker = SetupWork.current.tracker;
        guard = SetupWork.current.cacheManager;
    }

    /** Waits for the stop task that the tracker scheduled on the SDK's timer thread. */
    private static void drainTimer() throws Exception {
        // The empty task is submitted and its future awaited; get throws after five seconds, so a
        // stuck timer fails the test instead of hanging it.
        TimerSource.SHARED.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(5, TimeUnit.SECONDS);
    }

    // Create/start/resume -> launched once; pause/stop of the last activity -> background after the stop
    // task; a new activity -> foreground.
    @Test
    public void launchBackgroundForeground() throws Exception {
        Recorder recorder = new Recorder();
        tracker.addListener(recorder);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        // The recorder was added before any activity existed, so the first resume yields only
        // "launched" and no "foreground".
        assertEquals(Arrays.asList("launched"), recorder.calls);

        first.pause().stop();
        drainTimer();
        // "background" appears only after the timer has been drained, not at the moment the
        // activity stops.
        assertEquals(Arrays.asList("launched", "background"), recorder.calls);

        // The second activity resumes while the first is only stopped; destroying the first one
        // afterwards adds no further call, so the list ends with a single "foreground".
        Robolectric.buildActivity(Activity.class).create().start().resume();
        first.destroy();
        drainTimer();
        assertEquals(Arrays.asList("launched", "background", "foreground"), recorder.calls);
    }

    // A late listener is told the current stage first; guarded listeners hear nothing while the server's
    // lists disable the device.
    @Test
    public void lateListenerAndGuard() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        Recorder late = new Recorder();
        tracker.addListener(late);
        // The late listener is added after the launch and is still told "launched" at once, as the
        // current stage.
        assertEquals(Arrays.asList("launched"), late.calls);

        // The lists name this device's id, and isEnabled turning true is what silences the late
        // listener's background and foreground calls.
        guard.applyServerLists(new JSONObject().put("", new JSONArray().put(DeviceIds.getDeviceId())));
        assertTrue(guard.isEnabled());
        first.pause().stop();
        drainTimer();
        Robolectric.buildActivity(Activity.class).create().start().resume();
        assertEquals(Arrays.asList("launched"), late.calls);
        Recorder probe = new Recorder();
        tracker.addListener(probe);
        // A listener added after the new activity resumed is told only the current stage,
        // "foreground".
        assertEquals(Arrays.asList("foreground"), probe.calls);
    }
}
