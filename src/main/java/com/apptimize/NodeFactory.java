/*
 * Keeps one binding per view in a weak map. createBinding reuses a view's binding under its new
 * parent or makes a new one, a TrackedView for adapter views and a ViewTracker otherwise, and
 * resumes it either way. The factory also owns the Locator, the ViewGroupHook and the
 * AdapterTracker, and shares the dispatcher, binder and hooks with the bindings it creates.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Creates the bindings of views and finds the binding of a view.
 */
class NodeFactory {
    static int flags;
    private final ClassLoader classLoader;
    private final ViewBinder binder;
    private final MainThreadDispatcher dispatcher;
    private final Hooks hooks;
    private final TaskRunner storeOwner;
    private final Locator locator;
    private final Map<View, ViewBinding> bindings = new WeakHashMap<>();
    private final ViewGroupHook events;
    final AdapterTracker adapterTracker;

    NodeFactory(ClassLoader classLoader, ViewBinder binder, MainThreadDispatcher dispatcher, Hooks hooks, TaskRunner storeOwner) {
        this.classLoader = classLoader;
        this.binder = binder;
        this.dispatcher = dispatcher;
        this.hooks = hooks;
        this.storeOwner = storeOwner;
        // The Locator is built before ViewGroupHook and AdapterTracker, which receive this factory
        // while the constructor is still running; any fields assigned after them are still null if
        // those constructors read them.
        this.locator = new Locator(binder);
        this.events = new ViewGroupHook(this);
        this.adapterTracker = new AdapterTracker(this, dispatcher);
    }

    ViewGroupHook getEvents() {
        return events;
    }

    ViewBinding findBinding(View view) {
        return bindings.get(view);
    }

    MainThreadDispatcher getDispatcher() {
        return dispatcher;
    }

    Locator getLocator() {
        return locator;
    }

    Hooks getHooks() {
        return hooks;
    }

    ViewBinder getBinder() {
        return binder;
    }

    /** A view gets a binding unless it is a layout placeholder. */
    boolean isTrackable(View view) {
        // Null views and ViewStub placeholders get no binding.
        return view != null && !(view instanceof ViewStub);
    }

    /** The view's binding under the given parent, with its subtree. */
    ViewBinding createBinding(View view, Node parent, Integer index) {
        ViewBinding binding = bindings.get(view);
        if (binding != null) {
            // An existing binding is moved to the new parent and index instead of being rebuilt.
            binding.bindChild(parent, index);
        } else {
            binding = view instanceof AdapterView ? new TrackedView((AdapterView<?>) view, parent, index, this)
                    : new ViewTracker(view, parent, index, this);
            bindings.put(view, binding);
        }
        // Runs for new and reused bindings alike.
        binding.onResume();
        return binding;
    }

    void register(View view, ViewBinding binding) {
        // Replaces any binding already held for the view.
        bindings.put(view, binding);
    }
}
