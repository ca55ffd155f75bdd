/*
 * Ties one Rule for an element to a ViewBinding of its root view and keeps two states. state is
 * the one given, and derived is what state.derive produces for this rule; getState exposes derived
 * to the binding's nodes. The three factories build the rule from the activity class, from the
 * held value's class with the activity as owner, or from an object's class with an index. apply
 * and release swap the state, recompute derived and call the binding. toJson, addChildrenTo and
 * propagate pass through to the binding when there is one.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The binding of one element (an activity, a window, an object) and of the views under its root view.
 */
class RuleSet implements Node {
    private final Rule rule;
    private final NodeFactory factory;
    private ViewState state;
    private ViewState derived;
    private final ViewBinding binding;
    private boolean released;

    private RuleSet(Rule rule, View root, ViewState state, NodeFactory factory) {
        this.rule = rule;
        this.factory = factory;
        this.state = state;
        // derive reads rule and factory, so both must be assigned before this line.
        this.derived = derive(state);
        // Created last, so derived is already in place when the binding receives this node.
        this.binding = root == null ? null : factory.createBinding(root, this, 0);
    }

    static RuleSet forActivity(Activity activity, ViewState state, NodeFactory factory) {
        // The root is the activity's content view; if findViewById returns null, binding stays
        // null.
        return new RuleSet(RuleFactory.create("", activity.getClass(), null),
                activity.findViewById(android.R.id.content), state, factory);
    }

    static RuleSet forView(ValueHolder holder, Activity activity, View view, ViewState state, NodeFactory factory) {
        return new RuleSet(RuleFactory.create("", holder.getValue().getClass(), activity.getClass()), view, state, factory);
    }

    static RuleSet forObject(Object object, View view, Integer index, ViewState state, NodeFactory factory) {
        return new RuleSet(RuleFactory.createIndexed("", object.getClass(), null, index), view, state, factory);
    }

    private ViewState derive(ViewState root) {
        // Every derive starts from a fresh, empty map of expected values.
        return root.derive(rule, new ExpectedValues(factory.getLocator(), null, new HashMap<PropertyKey<?, ?, ?>, Object>()));
    }

    List<Rule> getRules() {
        return Collections.singletonList(rule);
    }

    /** Applies the state to the element's views, picking up the views added since. */
    void apply(ViewState newState) {
        this.released = false;
        this.state = newState;
        this.derived = derive(newState);
        // The binding is resumed, then paused, on every apply.
        if (binding != null) {
            binding.onResume();
            binding.onPause();
        }
    }

    /** Gives the element's views back their own values. */
    void release() {
        this.released = true;
        // derived is recomputed from the empty state, so getState reflects the empty state as
        // well.
        this.state = ViewState.empty();
        this.derived = derive(this.state);
        if (binding != null) {
            binding.onPause();
        }
    }

    boolean isReleased() {
        return released;
    }

    /** The tests whose changes are aimed at this element. */
    List<TaintedRecord> toEvent() {
        // Uses the state as given, not derived, and looks up records by this element's single
        // rule.
        return state.recordsFor(getRules());
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("", Rule.toJsonArray(getRules()));
            json.put("", binding == null ? JSONObject.NULL : binding.toJson());
        } catch (JSONException e) {
            Logger.warningThrowable(LogSession.logTag, "", e);
        }
        return json;
    }

    @Override
    public void addChildrenTo(Set<Node> nodes) {
        if (binding != null) {
            nodes.add(binding);
            binding.addChildrenTo(nodes);
        }
    }

    @Override
    public ViewState getState() {
        return derived;
    }

    @Override
    public List<Rule> getInfoChain() {
        // A mutable copy, since getRules returns an unmodifiable singleton list.
        return new ArrayList<>(getRules());
    }

    @Override
    public void propagate(boolean includeSelf, Set<Node> visited) {
        if (binding != null) {
            binding.propagate(includeSelf, visited);
        }
    }
}
