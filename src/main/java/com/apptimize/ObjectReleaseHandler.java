/*
 * Releases the intercepted call's proxy object through the LifecycleHookManager; the method and
 * its arguments are not consulted.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ObjectReleaseHandler extends MethodInterceptor {
    final LifecycleHookManager owner;

    ObjectReleaseHandler(LifecycleHookManager owner) {
        this.owner = owner;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        this.owner.release(proxy);
    }
}
