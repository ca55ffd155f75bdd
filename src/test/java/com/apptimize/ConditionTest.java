/*
 * Unit tests for Condition parsing and evaluation, predicate lookups and Rule comparison, run
 * against a TaskRunner built from fresh parts. They show how parsing reacts to the blank key and
 * how an unrecognised condition evaluates to null and drops out of filtered lists. They also show
 * how each predicate type reads its own part of an EvalContext.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Every field of a condition is read under the blank key ""
@RunWith(RobolectricTestRunner.class)
public class ConditionTest {
    private final TaskRunner owner = new TaskRunner(new Configuration(), new SchedulerFactory(), new EventRegistry());

    private EvalContext context() {
        // The only setting is "1.2" under the blank key; every other part of the context is null,
        // and the last argument is 0.
        Map<String, Object> settings = new HashMap<>();
        settings.put("", "1.2");
        return new EvalContext(null, settings, null, null, null, null, null, 0);
    }

    @Test
    public void valueUnderBlankKeyTripsConflictingKeyCheck() throws Exception {
        // the constant, literal and context keys all read "": three keys at once
        try {
            Condition.parse(new JSONObject().put("", "1.2"), owner);
            fail();
        } catch (Exception e) {
            // fail() throws an AssertionError, which this catch does not take, so a parse that
            // succeeds still fails the test; any exception other than JSONException fails the
            // assertTrue.
            assertTrue(e instanceof JSONException);
        }
    }

    @Test
    public void absentKeyGivesUnrecognisedOperatorAndUndeterminedMatch() throws Exception {
        Condition condition = Condition.parse(new JSONObject(), owner);
        EvalContext context = context();
        // An empty object parses without error to an UNRECOGNIZED operator, whose match is null
        // rather than true or false.
        assertNull(condition.matches2(context));
        assertEquals(Operator.UNRECOGNIZED.toString(), condition.toJson().getString(""));
        assertTrue(condition.getKeys(context).isEmpty());

        // an AND/NOT over it, as the engine nests them, is undetermined as well
        List<Condition> list = Arrays.asList(condition, Condition.parse(new JSONObject().put("x", 1), owner));
        // {"x": 1} has no blank key either, so both entries are undetermined: filterMatching keeps
        // neither and filterNotMatching keeps both.
        assertTrue(Condition.filterMatching(list, context).isEmpty());
        assertEquals(2, Condition.filterNotMatching(list, context).size());
    }

    // An AND over an entry that failed to parse (kept as null) still gives its keys; a scalar condition with
    // no predicate key is written without a value
    @Test
    public void nestedNullEntryAndMissingPredicate() throws Exception {
        Constructor<Condition> make = Condition.class.getDeclaredConstructor(ValueType.class, ConditionPredicate.class,
                Operator.class, Object.class, TaskRunner.class);
        // setAccessible lets the test build conditions directly from type, predicate, operator and
        // value, here with a null predicate.
        make.setAccessible(true);
        Condition scalar = make.newInstance(ValueType.SCALAR, null, Operator.EQUALS, "1.2", owner);
        Condition and = make.newInstance(ValueType.COMPOUND, null, Operator.AND, Arrays.asList(null, scalar), owner);
        // The null list entry is passed over without error, and the scalar's null predicate adds
        // no keys.
        assertTrue(and.getKeys(context()).isEmpty());
        assertEquals(1, Condition.toJsonArrayFor(Collections.singleton(scalar), context()).length());
    }

    @Test
    public void compareVersionsWithBlankPatternCannotReadNumbers() {
        // the version pattern is blank: it matches the empty text, which is no number
        try {
            Condition.compareVersions("1.2", "1.10");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void predicatesReadTheirPartOfTheContext() {
        Map<String, Object> settings = new HashMap<>();
        settings.put(KeyPrefix.USER_ATTRIBUTES.getPrefix() + "age", 30);
        EvalContext context = new EvalContext(new EvalContext.MapLookup(Collections.<String, Object>singletonMap("os", "15.1")),
                settings, null, null, null, null, null, 0);
        // The attribute is stored under the USER_ATTRIBUTES prefix plus "age" but read by its bare
        // name; TextPredicate gives the same value as the string "30".
        assertEquals(30, new AttributePredicate("age").valueFor(context));
        assertEquals("30", new TextPredicate("age").valueFor(context));
        assertEquals("15.1", new LiteralPredicate("os").valueFor(context));
        assertEquals("15.1", new ContextPredicate("os", owner).valueFor(context));
        // "15.1" comes from the MapLookup given first to EvalContext, and the ContextPredicate
        // treats it as a version.
        assertTrue(new ContextPredicate("os", owner).usesVersionComparison(context));
        assertNull(new AttributePredicate("none").valueFor(context));
    }

    @Test
    public void ruleMatchesMapsHoldingItsEntries() {
        Map<String, Object> expected = Collections.<String, Object>singletonMap("k", "A");
        Map<String, Object> actual = new HashMap<>();
        actual.put("k", "a");
        actual.put("n", 2);
        // With default options, {k: A} against {k: a, n: 2} gives 1, despite the differing case
        // and the extra entry; swapping the sides gives -1.
        assertEquals(1, new Rule(expected).compare(new Rule(actual), new ComparatorOptions()));
        assertEquals(-1, new Rule(actual).compare(new Rule(expected), new ComparatorOptions()));
        assertEquals(Operator.UNRECOGNIZED, Operator.fromString(null));
    }
}
