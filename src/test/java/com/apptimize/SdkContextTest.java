package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The app's calls on the SdkContext that setup composed
@RunWith(RobolectricTestRunner.class)
public class SdkContextTest extends SdkTestBase {
    private SdkContext sdk;
    private ExperimentManager manager;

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
        Apptimize.setup(app, KEY);
        sdk = Apptimize.attributeStore;
        manager = sdk.getExperiments();
    }

    // Applies a model enrolling the user in test 7 with the given variants (the model cannot come from JSON: its keys are blank)
    private void enroll(ConfigFlags... variants) throws Exception {
        EnrollmentRecord record = new EnrollmentRecord(7L, 70L, 1, "t", "v", null, null, null);
        TargetSpec target = new TargetSpec(record, new ArrayList<Condition>(), new ArrayList<Enrollment>());
        ConfigGroup group = new ConfigGroup("g", Arrays.asList(variants), false, false, null, null, null, null, null);
        Constructor<ExperimentSpec> c = ExperimentSpec.class.getDeclaredConstructor(int.class, String.class, int.class,
                List.class, List.class, ConditionSet.class, FilterSet.class, List.class, List.class, List.class, List.class);
        c.setAccessible(true);
        List<Object> none = Collections.emptyList();
        ExperimentSpec spec = c.newInstance(4, "m", 1, none, Arrays.asList("k"), new ConditionSet(new ArrayList<Condition>()),
                new FilterSet(new ArrayList<Condition>()), Arrays.asList(target), Arrays.asList(group), none, none);
        manager.processEvent(spec, "h", "e", true);
    }

    // J3: a variable takes its variant's value when the types agree, else its default (mismatch recorded)
    @Test
    public void variablesTakeTheirVariantValue() throws Exception {
        ApptimizeVar<String> color = ApptimizeVar.create("color", String.class, "red");
        ApptimizeVar<Integer> size = ApptimizeVar.create("size", Integer.class, 1);
        assertSame(color, ApptimizeVar.create("color", String.class, "red"));
        assertTrue(VariantRegistry.getVariantsByKey().get(VariantUtils.getKey(size)).contains(size));
        assertEquals("red", sdk.getValue(color));

        enroll(new Variant(VariantUtils.getKey(color), String.class.getName(), false, "blue", 7L),
                new Variant(VariantUtils.getKey(size), String.class.getName(), false, "big", 7L));
        Configuration errors = Apptimize.services.getErrorTracker();
        int mismatches = errors.getCount(ErrorCode.TYPE_MISMATCH);
        assertEquals("blue", color.value());
        assertTrue(manager.getTestInfos().get("t").userHasParticipated());
        assertEquals(Integer.valueOf(1), sdk.getValue(size));
        assertEquals(mismatches + 1, errors.getCount(ErrorCode.TYPE_MISMATCH));
        VariantRegistry.getVariantsByKey().remove(VariantUtils.getKey(color));
        VariantRegistry.getVariantsByKey().remove(VariantUtils.getKey(size));
    }

    // J4: code blocks run the variant's method, else the baseline
    @Test
    public void codeBlocksRunTheirVariant() throws Exception {
        Block block = new Block();
        assertNull(sdk.runTest("click", block));
        assertNull(sdk.runTest(block, "click", "variation1"));
        assertNull(sdk.runTest(block, "click", "checked"));
        assertNull(sdk.runTest(block, "click", "missing"));
        assertTrue(sdk.runTest(block, "click", "fails") instanceof IllegalStateException);
        assertEquals(Arrays.asList("baseline", "variation1", "baseline", "baseline"), block.ran);

        enroll(new MethodVariant(DebugFlags.buildKey("", null, "click"), "variation1", false, null, 7L));
        assertNull(sdk.runTest("click", block));
        assertEquals("variation1", block.ran.get(4));
    }

    // J6: user id, attributes and settings kept per prefix, seen by targeting and by the attribute getter
    @Test
    public void userAttributesAndSettings() throws Exception {
        sdk.setUserIdentifier("u1");
        assertEquals("u1", sdk.getCurrentUserId());
        assertEquals("u1", AppUtils.getStoredValue(app));

        Map<String, Object> attributes = new HashMap<>();
        attributes.put("age", 30);
        attributes.put("plan", "gold");
        sdk.setUserAttributes(attributes);
        // (the prefixes are blank, so the setup's provided attributes show under every prefix too)
        assertTrue(sdk.getSettingsByType(KeyPrefix.USER_ATTRIBUTES).entrySet().containsAll(attributes.entrySet()));
        assertEquals("gold", manager.buildContext().settings().get(KeyPrefix.USER_ATTRIBUTES.getPrefix() + "plan"));
        AtomicReference<Object> read = new AtomicReference<>();
        new AttributeValueTask(new AttributeRequest("age"), read).run();
        assertEquals(30, read.get());

        // every prefix is blank: deleting one prefix deletes them all
        sdk.putSetting(KeyPrefix.DEFAULT, "s", true);
        assertEquals(true, sdk.getSetting("s"));
        sdk.deleteSetting(KeyPrefix.USER_STATE);
        assertNull(sdk.getSetting("s"));
        assertNull(sdk.getSettingsByType(KeyPrefix.USER_ATTRIBUTES).get("age"));

        // a new user id clears the user's settings
        sdk.setUserAttributes(attributes);
        sdk.setUserIdentifier("u2");
        assertNull(manager.buildContext().settings().get(KeyPrefix.USER_ATTRIBUTES.getPrefix() + "plan"));
    }

    // J2: property readers: trimmed, unknown key or bad number rejected, delay floor 3000 ms
    @Test
    public void propertyReaders() {
        Properties properties = new Properties();
        properties.setProperty("", " 1200 ");
        SdkContext.validateProperties(properties);
        assertEquals(Long.valueOf(3000L), SdkContext.readDelayMs(properties));
        assertEquals(Long.valueOf(3000L), SdkContext.readIntervalMs(properties));
        properties.setProperty("", "9000");
        assertEquals(Long.valueOf(9000L), SdkContext.readDelayMs(properties));
        properties.setProperty("", "soon");
        try {
            SdkContext.readDelayMs(properties);
            fail();
        } catch (InvalidConfigurationException expected) {
        }
        properties.setProperty("unknown", "1");
        try {
            SdkContext.validateProperties(properties);
            fail();
        } catch (InvalidConfigurationException expected) {
        }
    }
}
