/*
 * Collects named reflective methods and calls them on the owning manager with a single Integer
 * argument. withMethod registers methods, build stores the lifecycle object, and invoke dispatches
 * by name.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// Binds names to methods of the manager; the built hook calls them by name
class HookBuilder {
    final ExperimentManager owner;
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private Object lifecycle;

    HookBuilder(ExperimentManager owner) {
        this.owner = owner;
    }

    HookBuilder withMethod(String name, Method method) {
        // setAccessible lets private methods of the manager be invoked; registering a name again
        // replaces the earlier method.
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    HookBuilder build(Object lifecycle) {
        this.lifecycle = lifecycle;
        return this;
    }

    void invoke(String name, Integer value) {
        Method method = methods.get(name);
        // An unknown name is ignored. Other failures of invoke, such as an argument the method
        // does not accept, are not caught here.
        if (method == null) return;
        try {
            method.invoke(owner, value);
        } catch (IllegalAccessException e) {
            Logger.errorThrowable(ExperimentManager.TAG, "", e);
        } catch (InvocationTargetException e) {
            // The target's own exception is logged, not the reflective wrapper.
            Logger.errorThrowable(ExperimentManager.TAG, "", e.getCause());
        }
    }
}
