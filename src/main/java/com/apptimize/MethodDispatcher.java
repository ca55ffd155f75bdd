package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * An UpdateSubscription whose dispatch passes the name and arguments on to deliver.
 */
class MethodDispatcher extends UpdateSubscription {

    MethodDispatcher(Object owner, Map<String, Method> methods) {
        super(owner, methods);
    }

    void dispatch(String name, long state, Object[] args) {
        deliver(name, args);
    }
}
