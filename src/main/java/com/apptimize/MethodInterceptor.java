/*
 * Base for handlers of intercepted method calls: subclasses override invoke3, and invoke2 ignores
 * the call's result and delegates to it.
 */
package com.apptimize;

import java.lang.reflect.Method;

public abstract class MethodInterceptor {
    public static int errorCount;
    public static int callCount;

    public void invoke3(Method method, Object proxy, Object[] args) {
        // Both entry points throw here for a subclass that does not override invoke3.
        throw new UnsupportedOperationException();
    }

    public void invoke2(Method method, Object proxy, Object[] args, Object result) {
        invoke3(method, proxy, args);
    }
}
