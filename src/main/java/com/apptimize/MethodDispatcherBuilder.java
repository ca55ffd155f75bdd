package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class MethodDispatcherBuilder {
    private final Object owner;
    private final Map<String, Method> methods = new HashMap<>();

    MethodDispatcherBuilder(Object owner) {
        this.owner = owner;
    }

    MethodDispatcherBuilder withMethod(String name, Method method) {
        methods.put(name, method);
        return this;
    }

    MethodDispatcher build(EventRegistry registry) {
        return new MethodDispatcher(owner, methods);
    }
}
