/*
 * Exercises the SdkContext that the facade's setup stores in a static field, through the calls an
 * app makes: dynamic variables, the three listeners, metric and feature tracking with uploads to
 * the BackendStub server, code blocks, user ids, attributes and settings, and the property
 * readers. JUnit runs the base class's @Before first, so statics are cleared and the server
 * started before setUp runs a fresh setup and keeps the context and its ExperimentManager in
 * fields. The enroll helper hands that manager a model built from the actions and conditions
 * fields, so a test sets those fields before enrolling. Callbacks posted to the main looper arrive
 * only once a test idles it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.apptimize.example.ExampleActivity;

import java.util.ArrayList;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The app's calls on the SdkContext that setup composed
@RunWith(RobolectricTestRunner.class)
public class SdkContextTest extends SdkTestBase {
    private SdkContext sdk;
    private ExperimentManager manager;
    /**
     * Empty unless a test replaces it before calling enroll, which passes it into the model as its
     * actions.
     */
    private List<ActionSpec> actions = Collections.emptyList();
    /**
     * Mutable so a test can add targeting conditions before enrolling; JUnit builds a new instance
     * per test method, so additions never carry into another test.
     */
    private List<Condition> conditions = new ArrayList<>();

    /**
     * Code-block object whose methods runTest calls by name; each records its name in ran, so
     * assertions can see which method ran and in what order, and fails throws to show what runTest
     * does with an exception.
     */
    public static class Block extends ApptimizeTest {
        final List<String> ran = new ArrayList<>();

        public void baseline() {
            ran.add("baseline");
        }

        public void variation1() {
            ran.add("variation1");
        }

        public void checked() throws Exception {
            ran.add("checked");
        }

        public void fails() {
            throw new IllegalStateException();
        }
    }

    @Before
    public void setUp() {
        // A fresh setup per test is possible only because the base class nulled the statics; a
        // second setup otherwise keeps the first SDK.
        Apptimize.setup(app, KEY);
        sdk = Apptimize.attributeStore;
        manager = sdk.getExperiments();
    }

    /**
     * Enrolls the user in test 7 through the base class helper, with whatever actions and
     * conditions this test has set so far.
     */
    private void enroll(ConfigFlags... variants) throws Exception {
        enroll(manager, actions, conditions, variants);
    }

    // A variable takes its variant's value when the types agree, else its default (mismatch recorded)
    @Test
    public void variablesTakeTheirVariantValue() throws Exception {
        ApptimizeVar<String> color = ApptimizeVar.create("color", String.class, "red");
        ApptimizeVar<Integer> size = ApptimizeVar.create("size", Integer.class, 1);
        // A second create with the same name, type and default gives back the very same object.
        assertSame(color, ApptimizeVar.create("color", String.class, "red"));
        // Creating a variable registers it in the registry under its key.
        assertTrue(VariantRegistry.getVariantsByKey().get(VariantUtils.getKey(size)).contains(size));
        // Before any enrollment the read gives the default.
        assertEquals("red", sdk.getValue(color));

        // Both variants carry String values; for size, declared as Integer, that is a type
        // mismatch.
        enroll(new Variant(VariantUtils.getKey(color), String.class.getName(), false, "blue", 7L),
                new Variant(VariantUtils.getKey(size), String.class.getName(), false, "big", 7L));
        Configuration errors = Apptimize.services.getErrorTracker();
        // Counted before the reads, so the later assertion checks that reading size records
        // exactly one more mismatch.
        int mismatches = errors.getCount(ErrorCode.TYPE_MISMATCH);
        assertEquals("blue", color.value());
        // Reading color's value marks test t as participated.
        assertTrue(manager.getTestInfos().get("t").userHasParticipated());
        // size keeps its default 1 because its variant's value is a String.
        assertEquals(Integer.valueOf(1), sdk.getValue(size));
        assertEquals(mismatches + 1, errors.getCount(ErrorCode.TYPE_MISMATCH));
        // The registry is reached through a static getter and outlives this test, so both keys are
        // removed to keep later tests from seeing these variables.
        VariantRegistry.getVariantsByKey().remove(VariantUtils.getKey(color));
        VariantRegistry.getVariantsByKey().remove(VariantUtils.getKey(size));
    }

    // The listeners set on the SdkContext are told on the main thread: enrolled when a model enrolls the user,
    // run and test-run when a variable first uses the variant (once), unenrolled and enrolled again on a new user id
    @Test
    public void listenersToldOnMainThread() throws Exception {
        final List<String> calls = new ArrayList<>();
        sdk.setExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            public void onExperimentRun(Long testId, Long variantId, boolean firstRun) {
                // onMain tags any call made off the main thread, so the final string comparison
                // also checks the thread.
                calls.add(onMain("run" + testId + variantId + firstRun));
            }
        });
        sdk.setTestRunListener(new Apptimize.OnTestRunListener() {
            public void onTestRun(ApptimizeTestInfo info, Apptimize.IsFirstTestRun first) {
                calls.add(onMain("testRun" + info.getTestName() + first));
            }
        });
        sdk.setEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                calls.add(onMain("enrolled" + info.getTestName()));
            }

            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                calls.add(onMain("unenrolled" + reason));
            }
        });
        ApptimizeVar<String> tint = ApptimizeVar.create("tint", String.class, "red");
        enroll(new Variant(VariantUtils.getKey(tint), String.class.getName(), false, "blue", 7L));
        // Nothing is told yet: the enrollment callback is posted to the main looper and runs only
        // when it idles.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The first read uses the variant and fires run and test-run; the second read fires
        // nothing more, as the expected list shows.
        assertEquals("blue", sdk.getValue(tint));
        assertEquals("blue", sdk.getValue(tint));
        // A new user id unenrolls with the id-changed reason and enrolls the user again.
        sdk.setUserIdentifier("u");
        shadowOf(Looper.getMainLooper()).idle();
        // run770true joins test id 7, variant id 70 and firstRun true from the helper's enrollment
        // record; testRuntYES joins test name t with IsFirstTestRun YES.
        assertEquals("[enrolledt, run770true, testRuntYES, unenrolledCUSTOMER_USER_ID_CHANGED, enrolledt]", calls.toString());
        VariantRegistry.getVariantsByKey().remove(VariantUtils.getKey(tint));
    }

    private static String onMain(String call) {
        // On any other thread the call is prefixed, so the comparison fails and shows which
        // callback came off the main thread.
        return Looper.myLooper() == Looper.getMainLooper() ? call : "off main: " + call;
    }

    // Metrics and features reach the manager's listeners and stores (system features are not counted); with
    // the upload interval set far off (and the flush setup scheduled run at once), the event that fills the queue
    // to its limit asks for an upload at once, and the counts go to the model's upload URL
    @Test
    public void trackingReachesTheStoresAndAFullQueueFlushesAtOnce() throws Exception {
        final List<String> told = new ArrayList<>();
        manager.addEventListener(new TrackingListener() {
            public void onTestTouched(long testId) {
            }

            public void onEvent(String name, FeatureType type, Map<String, Object> params) {
                told.add(name + type + params);
            }
        });
        // Set before enroll, since the helper reads the field when it builds the model.
        actions = Arrays.asList(ActionSpec.parse(new JSONObject().put("", "results"), null));
        enroll();
        // Kept so the finally block can give the scheduler its settings back for later tests.
        Settings settings = Apptimize.services.getSettings();
        // An interval of 600000 ms (ten minutes) keeps a timed upload from firing during the test,
        // so only the full queue can cause the second post.
        Apptimize.services.getSchedulerFactory().setSettings(new Settings() {
            @Override
            public long getIntervalMs() {
                return 600000L;
            }
        });
        try {
            // Runs the pending flush at once and waits for its post, so the count of posts starts
            // at one.
            manager.networkSync.flushNow();
            awaitPosts(1);
            sdk.recordMetric("m", 2.0);
            sdk.recordMetric("m", 0.5);
            sdk.trackFeature("f", FeatureType.VIEW, Collections.<String, Object>singletonMap("a", 1));
            sdk.trackFeature("s", FeatureType.SYSTEM, Collections.<String, Object>emptyMap());
            // All four calls reach the listeners, the system feature included; a metric arrives as
            // a CUSTOM event carrying its value as the only parameter.
            assertEquals("[mCUSTOM{=2.0}, mCUSTOM{=0.5}, fVIEW{a=1}, sSYSTEM{}]", told.toString());
            // Starting i at 4 counts the four calls above; the loop records 95 events and leaves
            // the queue one event short of its limit.
            for (int i = 4; i < 99; i++) {
                sdk.recordEvent("e");
            }
            // A short wait shows that nothing is uploaded before the limit is reached.
            Thread.sleep(200);
            assertEquals(1, server.received("POST").size());
            // This event fills the queue and asks for an upload at once.
            sdk.recordEvent("e");
            awaitPosts(2);
            // The second post's body is a JSON array; its first entry is itself an array, and
            // index 8 of it holds the counts by name.
            JSONObject values = new JSONArray(server.received("POST").get(1).body).getJSONArray(0).getJSONObject(8);
            // Metric values add up: 2.0 + 0.5 = 2.5.
            assertEquals(2.5, values.getDouble("m"), 0);
            // 95 events from the loop plus the one that filled the queue make 96.
            assertEquals(96.0, values.getDouble("e"), 0);
            assertEquals(3, values.length());          // and the view feature under its blank prefix and name
        } finally {
            // Restored even when an assertion fails, so the long interval never leaks into later
            // tests.
            Apptimize.services.getSchedulerFactory().setSettings(settings);
        }
    }

    private void awaitPosts(int count) throws InterruptedException {
        // The result of waitFor is ignored, so a timeout shows up as a failure in the assertions
        // that follow.
        waitFor(() -> server.received("POST").size() >= count);
    }

    // Code blocks run the variant's method, else the baseline
    @Test
    public void codeBlocksRunTheirVariant() throws Exception {
        Block block = new Block();
        // With no enrollment runTest runs baseline and returns null.
        assertNull(sdk.runTest("click", block));
        assertNull(sdk.runTest(block, "click", "variation1"));
        // A method that declares a checked exception is not run as a variant: baseline runs in its
        // place, as the third entry of ran shows.
        assertNull(sdk.runTest(block, "click", "checked"));
        // An unknown method name also falls back to baseline.
        assertNull(sdk.runTest(block, "click", "missing"));
        // The thrown exception is returned to the caller instead of raised, and ran gets nothing
        // from this call.
        assertTrue(sdk.runTest(block, "click", "fails") instanceof IllegalStateException);
        assertEquals(Arrays.asList("baseline", "variation1", "baseline", "baseline"), block.ran);

        // the app's own test object, an anonymous class of the app's package, is run too
        assertEquals("blue", Robolectric.buildActivity(ExampleActivity.class).setup().get().buttonColor);
        // Enrolls method variants for the click block here and for the activity's button_color
        // block.
        enroll(new MethodVariant(DebugFlags.buildKey("", null, "click"), "variation1", false, null, 7L),
                new MethodVariant(DebugFlags.buildKey("", null, "button_color"), "greenButton", false, null, 7L));
        assertNull(sdk.runTest("click", block));
        // The fifth entry, after the four recorded above, shows the enrolled variation ran.
        assertEquals("variation1", block.ran.get(4));
        // A freshly built activity now runs its greenButton variant.
        assertEquals("green", Robolectric.buildActivity(ExampleActivity.class).setup().get().buttonColor);
    }

    // User id, attributes and settings kept per prefix, seen by targeting and by the attribute getter
    @Test
    public void userAttributesAndSettings() throws Exception {
        sdk.setUserIdentifier("u1");
        assertEquals("u1", sdk.getCurrentUserId());
        // The id is also persisted where AppUtils reads stored values.
        assertEquals("u1", AppUtils.getStoredValue(app));

        Map<String, Object> attributes = new HashMap<>();
        attributes.put("age", 30);
        attributes.put("plan", "gold");
        sdk.setUserAttributes(attributes);
        // (the prefixes are blank, so the setup's provided attributes show under every prefix too)
        assertTrue(sdk.getSettingsByType(KeyPrefix.USER_ATTRIBUTES).entrySet().containsAll(attributes.entrySet()));
        // Targeting's context sees the attribute under its prefix.
        assertEquals("gold", manager.buildContext().settings().get(KeyPrefix.USER_ATTRIBUTES.getPrefix() + "plan"));
        // The facade's static getter reads the same attributes.
        assertEquals(30, Apptimize.getUserAttribute("age"));

        // every prefix is blank: deleting one prefix deletes them all
        sdk.putSetting(KeyPrefix.DEFAULT, "s", true);
        assertEquals(true, sdk.getSetting("s"));
        sdk.deleteSetting(KeyPrefix.USER_STATE);
        assertNull(sdk.getSetting("s"));
        // The attributes set earlier went with that deletion.
        assertNull(sdk.getSettingsByType(KeyPrefix.USER_ATTRIBUTES).get("age"));

        // a new user id clears the user's settings; a test targeted on the previous user's attribute is left once
        final List<String> told = new ArrayList<>();
        sdk.setEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                told.add("enrolled");
            }

            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                told.add("unenrolled" + reason);
            }
        });
        // Set again so the condition added below holds at enrollment.
        sdk.setUserAttributes(attributes);
        // Condition's constructor is reached by reflection and made accessible, with the same five
        // parameter types.
        Constructor<Condition> condition = Condition.class.getDeclaredConstructor(ValueType.class, ConditionPredicate.class,
                Operator.class, Object.class, TaskRunner.class);
        condition.setAccessible(true);
        // Targets plan equals gold, which the attributes just set satisfy.
        conditions.add(condition.newInstance(ValueType.SCALAR, new AttributePredicate("plan"), Operator.EQUALS, "gold", null));
        enroll();
        // The id change clears the attributes, so the condition no longer holds: the user is
        // unenrolled with the id-changed reason and, unlike the untargeted listener test, not
        // enrolled again.
        sdk.setUserIdentifier("u2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[enrolled, unenrolledCUSTOMER_USER_ID_CHANGED]", told.toString());
        assertNull(manager.buildContext().settings().get(KeyPrefix.USER_ATTRIBUTES.getPrefix() + "plan"));

        // the kill switch blocks the attribute read
        sdk.setUserAttributes(attributes);
        // Server lists naming this device's id switch the SDK off; the read then gives null
        // although the attribute was just set.
        Apptimize.apiGuard.applyServerLists(new JSONObject().put("", new JSONArray().put(DeviceIds.getDeviceId())));
        assertNull(Apptimize.getUserAttribute("age"));
    }

    // Property readers: trimmed, unknown key or bad number rejected, delay floor 3000 ms
    @Test
    public void propertyReaders() {
        Properties properties = new Properties();
        // Padded with spaces to show trimming; 1200 is below the 3000 ms floor.
        properties.setProperty("", " 1200 ");
        SdkContext.validateProperties(properties);
        // Both readers pick up the value just set and raise 1200 to the 3000 ms floor.
        assertEquals(Long.valueOf(3000L), SdkContext.readDelayMs(properties));
        assertEquals(Long.valueOf(3000L), SdkContext.readIntervalMs(properties));
        properties.setProperty("", "9000");
        // Above the floor, 9000 is kept as it is.
        assertEquals(Long.valueOf(9000L), SdkContext.readDelayMs(properties));
        // Not a number, so the reader throws InvalidConfigurationException.
        properties.setProperty("", "soon");
        try {
            SdkContext.readDelayMs(properties);
            fail();
        } catch (InvalidConfigurationException expected) {
        }
        // An unrecognized key makes validation throw.
        properties.setProperty("unknown", "1");
        try {
            SdkContext.validateProperties(properties);
            fail();
        } catch (InvalidConfigurationException expected) {
        }
    }
}
