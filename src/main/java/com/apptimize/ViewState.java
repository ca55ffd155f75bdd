/*
 * Holds the model's changes as seen from one node of the view tree. Each state keeps the changes
 * still aimed below its node (pending), the changes that land exactly on it (changes), the
 * non-value ones among those as attributes, and a map from each change to its test id. A root
 * state has depth 0 with every change pending. derive moves one level down by matching each
 * pending change's rule at the current depth, and recordsFor looks several levels ahead to find
 * which tests touch a subtree.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The model's changes as seen from one node of the view tree: those aimed at the node itself and
 * those aimed further down its path.
 */
class ViewState {
    /**
     * Null for empty(), 0 for initial(), and the caller's value otherwise; derive passes it on
     * unchanged.
     */
    private final Integer generation;
    /**
     * The number of rules matched on the way down from the root, and therefore the index checked
     * in each change's target.
     */
    private final int depth;
    private final List<Change> pending;
    private final List<Change> changes;
    private final List<Attribute> attributes;
    /**
     * fromEnrollments builds this as an IdentityHashMap, so distinct change objects stay separate
     * entries even if they are equal; every derived state shares the same map.
     */
    private final Map<Change, Long> tests;

    private ViewState(Integer generation, int depth, List<Change> pending, List<Change> changes,
                      List<Attribute> attributes, Map<Change, Long> tests) {
        this.generation = generation;
        this.depth = depth;
        this.pending = pending;
        this.changes = changes;
        this.attributes = attributes;
        this.tests = tests;
    }

    static ViewState initial() {
        return new ViewState(0, 0, Collections.<Change>emptyList(), Collections.<Change>emptyList(),
                Collections.<Attribute>emptyList(), Collections.<Change, Long>emptyMap());
    }

    static ViewState empty() {
        return new ViewState(null, 0, Collections.<Change>emptyList(), Collections.<Change>emptyList(),
                Collections.<Attribute>emptyList(), Collections.<Change, Long>emptyMap());
    }

    /** The root state of the changes the enrolled tests make. */
    static ViewState fromEnrollments(Integer generation, List<Enrollment> enrollments) {
        List<Change> all = new ArrayList<>();
        Map<Change, Long> tests = new IdentityHashMap<>();
        for (Enrollment enrollment : enrollments) {
            // Changes are collected one enrollment at a time, so each can be tagged with that
            // enrollment's test id.
            for (Change change : Enrollment.collectChanges(Collections.singletonList(enrollment))) {
                all.add(change);
                // If the same change object comes from two enrollments, the later test id
                // overwrites the earlier one.
                tests.put(change, enrollment.getTestId());
            }
        }
        return of(generation, all, tests);
    }

    /** The root state of the given changes, each made by the test it maps to. */
    static ViewState of(Integer generation, List<Change> changes, Map<Change, Long> tests) {
        // A root state has everything pending and nothing landed yet.
        return new ViewState(generation, 0, changes, Collections.<Change>emptyList(), Collections.<Attribute>emptyList(), tests);
    }

    Integer getGeneration() {
        return generation;
    }

    Integer getVersion() {
        return generation;
    }

    boolean isEmpty() {
        // The state counts as empty when nothing lands on this node and nothing lies below it.
        return pending.isEmpty() && changes.isEmpty();
    }

    List<Change> getChanges() {
        return changes;
    }

    List<Attribute> getAttributes() {
        return attributes;
    }

    /** The state of the child node the rule describes; its value changes go into the context. */
    ViewState derive(Rule rule, ExpectedValues context) {
        List<Change> next = new ArrayList<>();
        List<Change> here = new ArrayList<>();
        List<Attribute> events = new ArrayList<>();
        for (Change change : pending) {
            List<Rule> target = change.getTarget();
            // At depth 1, a matching target [a, b] lands here, a target [a, b, c] stays pending
            // for the child, and a target [a] is dropped.
            if (target.size() > depth && target.get(depth).matches(rule)) {
                (target.size() == depth + 1 ? here : next).add(change);
            }
        }
        for (Change change : here) {
            if (change instanceof ValueChange) {
                // Value changes feed the context by key instead of becoming attributes.
                context.put(((ValueChange) change).getKey(), ((ValueChange) change).getValue());
            } else {
                events.add(new Attribute("", change.getAction()));
            }
        }
        // finish is called once per derive, even when nothing was put into the context.
        context.finish();
        // The child state keeps the generation and tests map and sits one level deeper.
        return new ViewState(generation, depth + 1, next, here, events, tests);
    }

    /** One record per test whose changes are aimed at the element the rules describe or inside it. */
    List<TaintedRecord> recordsFor(List<Rule> rules) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Change change : pending) {
            List<Rule> target = change.getTarget();
            // The target must reach at least as deep as the rule path; for example, depth 1 with
            // two rules needs a target of size 3 or more, so that indices 1 and 2 can be checked.
            boolean inside = target.size() >= depth + rules.size();
            // The loop stops at the first rule that does not match.
            for (int i = 0; inside && i < rules.size(); i++) {
                inside = target.get(depth + i).matches(rules.get(i));
            }
            // Changes without a test id are skipped; the LinkedHashSet keeps one entry per test,
            // in first-seen order.
            if (inside && tests.get(change) != null) {
                ids.add(tests.get(change));
            }
        }
        List<TaintedRecord> records = new ArrayList<>();
        for (Long id : ids) {
            records.add(new TaintedRecord(id));
        }
        return records;
    }
}
