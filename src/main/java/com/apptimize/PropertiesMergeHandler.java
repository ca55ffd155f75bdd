/*
 * Tracks an intercepted call as an event built from merged properties. The owner's default
 * properties for the proxy go in first, and the call's own map is laid over them.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class PropertiesMergeHandler extends MethodInterceptor {
    final Map properties;
    final FeatureType source;
    final StartupSequence owner;

    PropertiesMergeHandler(StartupSequence owner, Map properties, FeatureType source) {
        this.owner = owner;
        this.properties = properties;
        this.source = source;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        boolean debug = StartupSequence.debug;
        if (!this.properties.containsKey(proxy)) {
            this.properties.put(proxy, new HashMap());
        }
        Map<String, Object> newProperties = new HashMap();
        newProperties.putAll((Map) this.owner.defaultProperties.get(proxy));
        // The later putAll wins when keys clash: defaults {a=1, b=2} merged with an argument of
        // {b=3} give {a=1, b=3}.
        newProperties.putAll((Map) args[0]);
        // The name is computed after the merge, so eventNameOf sees the final properties.
        String eventName = this.owner.eventNameOf(proxy, newProperties);
        this.owner.eventSink.trackEvent(eventName, this.source, newProperties);
        if (debug) {
            Task.counter++;
        }
    }
}
