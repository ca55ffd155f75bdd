/*
 * Shared fixture for tests that start the SDK. startSdkFixture first clears the SDK's statics,
 * then, unless a subclass passed false, starts the BackendStub server and writes its address into
 * the app's meta-data; resetSdk runs again after each test. Subclasses poll background work with
 * waitFor and enroll the user through enroll, which builds a model by hand and hands it to an
 * ExperimentManager.
 */
package com.apptimize;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.apptimize.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The fixture of the tests that start the SDK: the SDK's statics (the setup, the facade's context and guard) are
 * cleared before and after each test; with a backend, its stand-in is started and named as the SDK's host in the
 * app's meta-data (under the blank key the SDK reads).
 */
public abstract class SdkTestBase {
    protected static final String KEY = "0a1b2c3d-1111-2222-3333-444455556666";
    /**
     * Robolectric's application; its meta-data is what setHost rewrites.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final BackendStub server = new BackendStub();
    /**
     * Fixed by the constructor; when false no server is started and no host is written.
     */
    private final boolean backend;

    /** With the backend stand-in as the SDK's host. */
    protected SdkTestBase() {
        this(true);
    }

    protected SdkTestBase(boolean backend) {
        this.backend = backend;
    }

    @Before
    public final void startSdkFixture() throws Exception {
        // Clears leftovers first, since the statics outlive each test instance.
        resetSdk();
        if (backend) {
            server.start();
            setHost(server.baseUrl());
        }
    }

    /** Names the SDK's host (also the dashboard's address) in the app's meta-data, as a manifest would. */
    protected void setHost(String address) {
        Bundle metaData = new Bundle();
        metaData.putString("", address);
        // Replaces the whole meta-data bundle, so any other keys set earlier are dropped.
        app.getApplicationInfo().metaData = metaData;
    }

    /**
     * Waits, up to 20 s, for what the SDK's background threads do; the main looper runs meanwhile, as an app's would.
     */
    protected static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms against a 20000 ms deadline and returns false on timeout instead of
        // throwing, so callers assert or ignore the result.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Idling the main looper each round lets callbacks posted by background work run while
            // waiting.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    // Applies a model enrolling the user in test 7 (where its conditions hold) with the given variants (the model cannot
    // come from JSON: its keys are blank)
    protected static void enroll(ExperimentManager manager, List<ActionSpec> actions, List<Condition> conditions,
                                 ConfigFlags... variants) throws Exception {
        // Test 7, variant 70, test name t: the numbers the listener and upload assertions expect.
        EnrollmentRecord record = new EnrollmentRecord(7L, 70L, 1, "t", "v", null, null, null);
        // The given conditions decide whether the user qualifies; an empty list enrolls without
        // targeting.
        TargetSpec target = new TargetSpec(record, conditions, new ArrayList<Enrollment>());
        ConfigGroup group = new ConfigGroup("g", Arrays.asList(variants), false, false, null, null, null, null, null);
        // ExperimentSpec's constructor is reached by reflection with its eleven parameter types
        // and made accessible.
        Constructor<ExperimentSpec> c = ExperimentSpec.class.getDeclaredConstructor(int.class, String.class, int.class,
                List.class, List.class, ConditionSet.class, FilterSet.class, List.class, List.class, List.class, List.class);
        c.setAccessible(true);
        List<Object> none = Collections.emptyList();
        ExperimentSpec spec = c.newInstance(4, "m", 1, none, Arrays.asList("k"), new ConditionSet(new ArrayList<Condition>()),
                new FilterSet(new ArrayList<Condition>()), Arrays.asList(target), Arrays.asList(group), none, actions);
        // The model is applied to the manager as an event, which is what enrolls the user.
        manager.processEvent(spec, "h", "e", true);
    }

    /**
     * Also called from startSdkFixture, so the statics are cleared both before and after every
     * test.
     */
    @After
    public final void resetSdk() {
        server.stop();
        // Nulling these lets the next setup start a new SDK, since a repeated setup otherwise
        // keeps the first one.
        SetupWork.current = null;
        Apptimize.attributeStore = null;
        Apptimize.apiGuard = null;
    }
}
