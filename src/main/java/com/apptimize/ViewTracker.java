/*
 * ViewTracker follows one Android view through a weak reference and acts as a node in a tree of
 * bindings that mirrors the view hierarchy. onResume and onDetach rebuild the child bindings from
 * the trackable children of a view group. onPause derives a new ViewState from the parent
 * context's state and applies it, pausing the children and triggering the action of each newly
 * added change. Expected property values are compared with the live view and pushed back through
 * the dispatcher when they differ. toJson produces a snapshot tree of geometry, class, info chain
 * and properties. onDestroy locks the node against rebinding and against propagation from its
 * parent.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker implements ViewBinding {
    static final String logTag = ViewTracker.class.getSimpleName();
    /**
     * Parent node whose state and info chain this one extends; bindChild replaces it only while
     * the tracker is unlocked.
     */
    private Node context;
    /**
     * Position of the view within its parent group; used in createInfo and in the apply log.
     */
    private Integer index;
    private final Hooks hooks;
    final Locator locator;
    private List<ViewBinding> children;
    private final NodeFactory factory;
    private final MainThreadDispatcher dispatcher;
    ViewState currentState;
    /**
     * onDestroy sets this; after that bindChild keeps the old context and index, and propagate
     * called from a parent returns early.
     */
    private boolean locked = false;
    /**
     * Held weakly so the tracker does not keep the view alive; most readers return an empty result
     * once it has been collected.
     */
    private final WeakReference<View> viewRef;
    /**
     * Version of the last applied state, cleared by resetState.
     */
    private Integer lastVersion = null;
    /**
     * Attributes of the last applied state, scanned by onStart and onStop.
     */
    private List<Attribute> bindings = new ArrayList();
    /**
     * Value each property key should show on the view; read by syncBindings, fillBindingValues and
     * the ExpectedValues passed to derive.
     */
    Map<PropertyKey<?, ?, ?>, Object> expectedValues;
    /**
     * True while syncBindings runs, so bindMethod ignores callbacks caused by its own writes.
     */
    boolean updating = false;
    /**
     * Keys whose bindMethod call is in progress, so a callback for the same key during that call
     * is ignored.
     */
    private Set<PropertyKey<?, ?, ?>> activeKeys = new HashSet();
    private static final String[] strings = decodeAll(
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "");

    // Strings are stored XOR-encoded with a repeating five-value mask.
    private static String[] decodeAll(String... encoded) {
        // Each string is decoded on its own; the character position, not the string index, picks
        // the mask, and results are interned.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask repeats every five characters, so for example position 7 gives 7 % 5 =
                // 2 and uses 113.
                switch (pos % 5) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    public ViewTracker(View view, Node context, Integer index, NodeFactory factory) {
        this.viewRef = new WeakReference<>(view);
        this.context = context;
        this.index = index;
        this.expectedValues = new HashMap();
        this.factory = factory;
        this.locator = factory.getLocator();
        this.dispatcher = factory.getDispatcher();
        this.hooks = factory.getHooks();
        this.children = new ArrayList();
        // Starting empty makes the first applyState with an empty state a no-op.
        this.currentState = ViewState.empty();
    }

    @Override
    public void onResume() {
        resetState();
        this.children = collectChildren();
    }

    @Override
    public void bindChild(Node context, Integer index) {
        // A locked tracker keeps its context and index but still has its version reset.
        if (!this.locked) {
            this.context = context;
            this.index = index;
        }
        resetState();
    }

    private void resetState() {
        this.lastVersion = null;
    }

    @Override
    public void onDestroy() {
        this.locked = true;
    }

    private ViewState buildState() {
        View view = this.viewRef.get();
        if (view == null) {
            return ViewState.empty();
        }
        // Combines the parent's state with this view's rule and the current expected values.
        return this.context.getState().derive(createInfo(view), new ExpectedValues(this.locator, view, this.expectedValues));
    }

    @Override
    public void onPause() {
        applyState(buildState());
    }

    private void applyState(ViewState state) {
        // Nothing is logged, no child is paused and bindings and listener stay untouched when both
        // states are empty.
        if (this.currentState.isEmpty() && state.isEmpty()) {
            return;
        }
        EventLogger.logEventPair(strings[10] + this.index + strings[8] + this.currentState.getChanges().size(), this.viewRef.get());
        ViewState previous = this.currentState;
        this.currentState = state;
        // currentState is assigned first, so each child's buildState derives from this new state.
        for (ViewBinding child : this.children) {
            child.onPause();
        }
        for (Change change : this.currentState.getChanges()) {
            // Relies on Change equality; a change present in both states does not fire its action
            // again.
            if (previous.getChanges().contains(change)) {
                continue; // already applied: its action ran then
            }
            EventLogger.logEvent(strings[9], change);
            this.hooks.trigger(change.getAction());
        }
        this.bindings = this.currentState.getAttributes();
        attachListener();
        this.lastVersion = state.getVersion();
    }

    @Override
    public JSONObject toJson() {
        try {
            return buildJson();
        } catch (JSONException e) {
            // Rethrows the checked JSONException without declaring it; the throw keyword lets the
            // compiler see the method ends here.
            throw sneakyThrow(e);
        }
    }

    protected List<ViewBinding> collectChildren() {
        List<ViewBinding> children = new ArrayList<>();
        View view = this.viewRef.get();
        if (view == null) {
            return children;
        }
        // Child bindings keep the child's position in the group, so skipped children leave gaps:
        // with children 0, 1, 2 and 1 untrackable, the indexes are 0 and 2.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (this.factory.isTrackable(viewGroup.getChildAt(i))) {
                    children.add(this.factory.createBinding(viewGroup.getChildAt(i), this, Integer.valueOf(i)));
                }
            }
        }
        return children;
    }

    @Override
    public void onDetach() {
        // The old bindings are propagated with the new subtree as visited; any old binding absent
        // from it calls clearBindings, which schedules each expected value that differs from its
        // view.
        List<ViewBinding> previous = this.children;
        this.children = collectChildren();
        HashSet current = new HashSet();
        addChildrenTo(current);
        for (ViewBinding child : previous) {
            child.propagate(false, current);
        }
    }

    @Override
    public void addChildrenTo(Set<Node> nodes) {
        for (ViewBinding child : this.children) {
            nodes.add(child);
            child.addChildrenTo(nodes);
        }
    }

    private JSONObject buildJson() throws JSONException {
        // Runs before the null check, so it is called even when the view is gone.
        this.dispatcher.prepareSnapshot();
        View view = this.viewRef.get();
        if (view == null) {
            return new JSONObject();
        }
        JSONObject props = buildProperties(view);
        JSONArray children = new JSONArray();
        JSONArray attrs = this.locator.getProperties(view);
        fillBindingValues(view, attrs);
        // An empty attribute list is only logged; the snapshot is still returned.
        if (attrs.length() == 0) {
            Logger.verboseFallback(logTag, strings[2] + view.getClass().getName());
        }
        for (Node child : this.children) {
            children.put(child.toJson());
        }
        props.put(strings[1], children);
        props.put(strings[0], attrs);
        return props;
    }

    private void fillBindingValues(View view, JSONArray attrs) throws JSONException {
        for (int i = 0; i < attrs.length(); i++) {
            JSONObject attr = attrs.getJSONObject(i);
            PropertyKey<?, ?, ?> key = this.locator.getKey(view, attr.getString(strings[6]));
            // An expected value takes precedence over the value the locator reported for the same
            // key.
            Object defaultValue = this.expectedValues.containsKey(key) ? this.expectedValues.get(key) : attr.get(strings[5]);
            attr.put(strings[4], defaultValue);
        }
    }

    @Override
    public ViewState getState() {
        return this.currentState;
    }

    @Override
    public List<Rule> getInfoChain() {
        View view = this.viewRef.get();
        if (view == null) {
            return new ArrayList();
        }
        // Appends this view's rule after the parent's chain, so the chain runs down from the top
        // to this view.
        List<Rule> chain = this.context.getInfoChain();
        chain.add(createInfo(view));
        return chain;
    }

    protected Rule createInfo(View view) {
        return InfoFactory.create(view.getClass(), strings[7], this.index);
    }

    private JSONObject buildProperties(View view) throws JSONException {
        // The offset shifts left and top only; width and height are raw view values.
        Point offset = Flags.getOffset(view);
        JSONObject props = new JSONObject();
        if (BuildFlags.verboseViews) {
            props.put(strings[17], JSONObject.quote(view.toString()));
        }
        props.put(strings[21], view.getLeft() + offset.x);
        props.put(strings[18], view.getClass().getName());
        props.put(strings[22], Rule.toJsonArray(getInfoChain()));
        props.put(strings[24], getClickActions(view));
        props.put(strings[19], createDescriptor(view));
        props.put(strings[16], view.getWidth());
        props.put(strings[15], view.getTop() + offset.y);
        props.put(strings[25], view.getHeight());
        props.put(strings[23], Flags.describe(view));
        if (view instanceof ViewGroup) {
            props.put(strings[20], ChildrenJson.fromGroup((ViewGroup) view));
        }
        return props;
    }

    private JSONObject createDescriptor(View view) {
        return new DescriptorJson(this, view);
    }

    protected JSONArray getClickActions(View view) {
        JSONArray actions = new JSONArray();
        // Non-clickable views get an empty array.
        if (view.isClickable()) {
            actions.put(strings[11]);
        }
        return actions;
    }

    @Override
    public void propagate(boolean includeSelf, Set<Node> visited) {
        // Children are always called with includeSelf false, so a locked child stops the walk into
        // its own subtree.
        if (this.locked && !includeSelf) {
            return;
        }
        if (!visited.contains(this)) {
            clearBindings();
        }
        for (Node node : this.children) {
            node.propagate(false, visited);
        }
    }

    void clearBindings() {
        syncBindings(Collections.emptySet());
    }

    /**
     * Keys in besidesKeys are left alone; clearBindings passes an empty set, so every expected
     * value is checked.
     */
    private void syncBindings(Collection<PropertyKey> besidesKeys) {
        this.dispatcher.prepareApply();
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        // Saved and restored in finally so a nested call does not clear the flag of an outer one.
        boolean previousUpdating = this.updating;
        this.updating = true;
        try {
            if (!this.expectedValues.isEmpty()) {
                for (Map.Entry<PropertyKey<?, ?, ?>, Object> entry : this.expectedValues.entrySet()) {
                    PropertyKey key = entry.getKey();
                    if (!besidesKeys.contains(key)) {
                        boolean changed = true;
                        try {
                            // If reading or comparing the value throws, changed stays true and the
                            // value is scheduled anyway.
                            if (JsonMapParser.jsonEquals(key.getValue(view), entry.getValue())) {
                                changed = false;
                            }
                        } catch (ApptimizeException e) {
                            Logger.warningThrowable(logTag, strings[13] + key.getName(), e);
                        } catch (JSONException e) {
                            Logger.warningThrowable(logTag, strings[14] + key.getName(), e);
                        }
                        if (changed) {
                            this.dispatcher.scheduleFor(view, new BindingAction(this, key, view, entry.getValue()));
                        }
                    }
                }
            }
        } finally {
            this.updating = previousUpdating;
        }
    }

    private void scheduleBinding(PropertyKey key) {
        // Must run on the main thread; keys without an expected value and collected views are
        // ignored.
        if (!AppUtils.isOnMainThread()) {
            throw new IllegalStateException(strings[26]);
        }
        if (!this.expectedValues.containsKey(key)) {
            return;
        }
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        this.dispatcher.schedule(new ScheduledBinding(this, key, view));
    }

    private void attachListener() {
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        // Called after each applyState that did not return early.
        this.dispatcher.addLayoutListener(view, new LayoutListener(this, view));
    }

    @Override
    public void bindMethod(PropertyKey key, Method callbackMethod) {
        // Skips callbacks raised by syncBindings and re-entrant calls for the same key; the key is
        // removed in finally even if scheduling throws.
        if (this.updating || this.activeKeys.contains(key)) {
            return;
        }
        try {
            this.activeKeys.add(key);
            if (BuildFlags.recordBindings) {
                Recorder.record(key, callbackMethod);
            }
            scheduleBinding(key);
            // Re-derives and applies the state right after scheduling the key's value.
            onPause();
        } finally {
            this.activeKeys.remove(key);
        }
    }

    protected WeakReference<View> getViewRef() {
        return this.viewRef;
    }

    @Override
    public void onStart() {
        // Only attributes of one type fire here and those of another type in onStop; before the
        // first applyState the list is empty and nothing fires.
        for (Attribute attr : this.bindings) {
            if (attr.getType().equals(strings[12])) {
                this.hooks.trigger(attr.getAction());
            }
        }
    }

    @Override
    public void onStop() {
        for (Attribute attr : this.bindings) {
            if (attr.getType().equals(strings[3])) {
                this.hooks.trigger(attr.getAction());
            }
        }
    }

    /**
     * The unchecked cast to T is erased, so a checked exception escapes without being declared;
     * the RuntimeException return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
