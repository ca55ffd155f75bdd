package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

class MethodDispatcher {
    private static final String TAG = MethodDispatcher.class.getSimpleName();
    private final Object owner;
    private final Map<String, Method> methods;

    MethodDispatcher(Object owner, Map<String, Method> methods) {
        this.owner = owner;
        this.methods = methods;
    }

    void dispatch(String name, long state, Object[] args) {
        Method method = methods.get(name);
        if (method == null) {
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(owner, args);
        } catch (Exception e) {
            Logger.errorFallbackThrowable(TAG, "", e);
        }
    }
}
