/*
 * Intercepts calls made on a view group proxy. If the proxy is a View, the binding the hook's
 * owner has for it is detached and paused, and then every listener on the hook is told that the
 * view changed.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/** A child was added to or removed from a view group: re-bind the group's children. */
class ViewGroupCallback extends MethodInterceptor {
    final ViewGroupHook hook;

    ViewGroupCallback(ViewGroupHook hook, AccessMarker marker) {
        this.hook = hook;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        if (!(proxy instanceof View)) {
            return;
        }
        ViewBinding binding = hook.owner.findBinding((View) proxy);
        // A view that has no binding still reaches the listeners.
        if (binding != null) {
            binding.onDetach();
            binding.onPause();
        }
        for (SetupNodeListener listener : hook.listeners) {
            listener.onChanged((View) proxy);
        }
    }
}
