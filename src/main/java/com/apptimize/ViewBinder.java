/*
 * Keeps a registry of bindable view properties in registration order, plus a table that maps extra
 * names to properties. A lookup by view and name prefers the first registered property whose own
 * name matches and which applies to the view, and falls back to a link only after that.
 * addLinkedProperty remembers its property, so the next linkTo call, on any binder, files it under
 * a second name.
 */
package com.apptimize;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties that bindings can read and write, registered by the property binders.
 */
public class ViewBinder {
    private final List<PropertyKey<?, ?, ?>> properties = new ArrayList<>();
    private final Map<String, PropertyKey<?, ?, ?>> links = new HashMap<>();
    /**
     * The property most recently added through addLinkedProperty; it is null until one has been
     * added.
     */
    private PropertyKey<?, ?, ?> lastLinked;
    NodeFactory nodeFactory;

    public ViewBinder() {
    }

    void setNodeFactory(NodeFactory nodeFactory) {
        this.nodeFactory = nodeFactory;
    }

    public ViewBinder addProperty(PropertyKey<?, ?, ?> property) {
        properties.add(property);
        return this;
    }

    /** Adds the property; the following {@link #linkTo} gives it a second name. */
    public ViewBinder addLinkedProperty(PropertyKey<?, ?, ?> property) {
        addProperty(property);
        lastLinked = property;
        return this;
    }

    public void linkTo(ViewBinder binder, String name, Class<?> type) {
        // This writes into the given binder's links, not into this binder's. If called before any
        // addLinkedProperty, it stores null, and find then treats that name as not found.
        binder.links.put(name, lastLinked);
    }

    /** The properties the view has, in the order they were registered. */
    List<PropertyKey<?, ?, ?>> getProperties(View view) {
        List<PropertyKey<?, ?, ?>> result = new ArrayList<>();
        for (PropertyKey<?, ?, ?> property : properties) {
            if (property.appliesTo(view)) {
                result.add(property);
            }
        }
        return result;
    }

    PropertyKey<?, ?, ?> find(View view, String name) {
        for (PropertyKey<?, ?, ?> property : properties) {
            // The first match wins, so an earlier property hides a later one with the same name
            // for any view both apply to.
            if (property.getName().equals(name) && property.appliesTo(view)) {
                return property;
            }
        }
        PropertyKey<?, ?, ?> linked = links.get(name);
        // A linked property is returned only if it also applies to the view.
        return linked != null && linked.appliesTo(view) ? linked : null;
    }
}
