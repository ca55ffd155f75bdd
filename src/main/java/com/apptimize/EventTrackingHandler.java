/*
 * Records an intercepted call as a tracked event tagged with the source fixed at construction,
 * taking the name from the first argument and the properties from the second.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class EventTrackingHandler extends MethodInterceptor {
    final FeatureType source;
    final StartupSequence owner;

    EventTrackingHandler(StartupSequence owner, FeatureType source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        String eventName = (String) args[0];
        Map<String, Object> properties = (Map) args[1];
        // A null properties argument becomes an empty map, so trackEvent never receives null from
        // here.
        if (properties == null) {
            properties = new HashMap();
        }
        this.owner.eventSink.trackEvent(eventName, this.source, properties);
    }
}
