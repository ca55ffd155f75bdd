/*
 * Checks the facade's setup end to end: one SetupWork holds the parts, and the context, guard and
 * tracker the facade exposes are those same objects. A tracked event reaches the manager's
 * listeners and an activity start reaches the tracker's listeners, and setup's fetches reach the
 * BackendStub server named in meta-data. A blank key, an unknown meta-data property or a repeated
 * setup leave the statics as asserted, without throwing.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupTest extends SdkTestBase {
    // Setup in an Application joins the parts: an event tracked through the SdkContext reaches the
    // ExperimentManager's listeners, an activity start reaches the lifecycle tracker's listeners.
    @Test
    public void setupJoinsTheParts() throws Exception {
        Apptimize.setup(app, KEY);
        SdkContext sdk = Apptimize.attributeStore;
        SetupWork parts = SetupWork.current;
        assertNotNull(sdk);
        // The context's manager and the facade's guard are the very objects SetupWork holds.
        assertSame(parts.manager, sdk.getExperiments());
        assertSame(parts.cacheManager, Apptimize.apiGuard);
        // setup records how long it took, never a negative time.
        assertTrue(Apptimize.setupReporter.lastDurationMs >= 0);

        final List<String> events = new ArrayList<>();
        parts.manager.addEventListener(new TrackingListener() {
            @Override
            public void onTestTouched(long testId) {
            }

            @Override
            public void onEvent(String name, FeatureType type, Map<String, Object> params) {
                events.add(name);
            }
        });
        // Delivered synchronously: the list is checked right away, with no looper idle.
        sdk.recordEvent("checkout");
        assertEquals(1, events.size());
        assertEquals("checkout", events.get(0));

        final List<Activity> launched = new ArrayList<>();
        parts.tracker.addListener(new ActivityListener() {
            @Override
            public void onLaunched(Activity activity) {
                launched.add(activity);
            }

            @Override
            public void onForeground(Activity activity) {
            }

            @Override
            public void onBackground() {
            }
        });
        // Driving the activity through create, start and resume fires the tracker's launched
        // callback exactly once.
        Activity activity = Robolectric.buildActivity(Activity.class).create().start().resume().get();
        assertEquals(1, launched.size());
        assertSame(activity, launched.get(0));

        // the app configuration and metadata fetches went to the host read from the app's properties (the stand-in)
        assertTrue(waitFor(() -> server.received("GET").size() == 2));
    }

    // A blank key or an unknown property starts nothing; a second setup keeps the first SDK; none throws.
    @Test
    public void secondSetupBlankKeyBadProperty() {
        // A key of only whitespace counts as blank.
        Apptimize.setup(app, " ");
        assertNull(Apptimize.attributeStore);
        // Saved so the meta-data naming the server can be put back.
        Bundle saved = app.getApplicationInfo().metaData;
        Bundle bad = new Bundle();
        // An unknown property name in meta-data makes setup stop before storing a context.
        bad.putString("timeout", "5000");
        app.getApplicationInfo().metaData = bad;
        Apptimize.setup(app, KEY);
        assertNull(Apptimize.attributeStore);
        app.getApplicationInfo().metaData = saved;
        Apptimize.setup(app, KEY);
        SdkContext first = Apptimize.attributeStore;
        assertNotNull(first);
        // A second setup returns without replacing the stored context.
        Apptimize.setup(app, KEY);
        assertSame(first, Apptimize.attributeStore);
    }
}
