package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/** A child was added to or removed from a view group: re-bind the group's children. */
class ViewGroupCallback extends MethodInterceptor {
    final ViewGroupHook this$0;

    ViewGroupCallback(ViewGroupHook hook, AccessMarker marker) {
        this.this$0 = hook;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        if (!(proxy instanceof View)) {
            return;
        }
        ViewBinding binding = this$0.owner.findBinding((View) proxy);
        if (binding != null) {
            binding.onDetach();
            binding.onPause();
        }
        for (SetupNodeListener listener : this$0.listeners) {
            listener.onChanged((View) proxy);
        }
    }
}
