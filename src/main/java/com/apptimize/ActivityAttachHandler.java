/*
 * Handles an intercepted call by first detaching the proxy object from the LifecycleHookManager
 * and then attaching it to the Activity passed as the call's first argument.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

class ActivityAttachHandler extends MethodInterceptor {
    final LifecycleHookManager owner;

    ActivityAttachHandler(LifecycleHookManager owner) {
        this.owner = owner;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        this.owner.detach(proxy);
        this.owner.attach(proxy, (Activity) args[0]);
    }
}
