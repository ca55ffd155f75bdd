/*
 * Collects handler methods by name, then wraps them in one UpdateSubscription.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Builds a SourceLogger whose messages, by name, run the owner's handler methods with their arguments. */
class ObserverBuilder {
    private final Object owner;
    private final Map<String, Method> handlers = new HashMap<>();

    ObserverBuilder(Object owner) {
        this.owner = owner;
    }

    ObserverBuilder handler(String name, Method method) {
        // A second method under the same name replaces the first.
        handlers.put(name, method);
        return this;
    }

    SourceLogger subscribe(EventRegistry registry) {
        UpdateSubscription subscription = new UpdateSubscription(owner, handlers);
        // The same subscription fills both SourceLogger arguments.
        return new SourceLogger(subscription, subscription);
    }
}
