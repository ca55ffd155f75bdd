/*
 * Collects name-to-method handlers through the base builder, then builds a MethodDispatcher over
 * the same owner and handlers. Chain the withMethod calls before build.
 */
package com.apptimize;

import java.lang.reflect.Method;

class MethodDispatcherBuilder extends UpdateSubscriptionBuilder {

    MethodDispatcherBuilder(Object owner) {
        super(owner);
    }

    MethodDispatcherBuilder withMethod(String name, Method method) {
        handler(name, method);
        return this;
    }

    MethodDispatcher build(EventRegistry registry) {
        return new MethodDispatcher(owner, handlers);
    }
}
