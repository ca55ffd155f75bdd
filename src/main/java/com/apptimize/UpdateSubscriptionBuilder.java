/*
 * Collects name-to-Method handlers for one owner and wraps them in an UpdateSubscription;
 * registering a name again replaces its earlier handler.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class UpdateSubscriptionBuilder {
    final Object owner;
    final Map<String, Method> handlers = new HashMap<>();

    UpdateSubscriptionBuilder(Object owner) {
        this.owner = owner;
    }

    UpdateSubscriptionBuilder handler(String name, Method method) {
        handlers.put(name, method);
        return this;
    }

    UpdateSubscription subscribe(EventRegistry registry) {
        // The subscription receives this builder's own map, so handlers added afterwards are
        // visible to it as well.
        return new UpdateSubscription(owner, handlers);
    }
}
