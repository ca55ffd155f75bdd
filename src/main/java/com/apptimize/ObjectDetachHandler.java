/*
 * Detaches the intercepted call's proxy object from the LifecycleHookManager; the method and its
 * arguments are ignored.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ObjectDetachHandler extends MethodInterceptor {
    final LifecycleHookManager owner;

    ObjectDetachHandler(LifecycleHookManager owner) {
        this.owner = owner;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        this.owner.detach(proxy);
    }
}
