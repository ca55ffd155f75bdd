/*
 * Keeps a concurrent map from each hooked Method to its interceptor, plus a pending list guarded
 * by the class lock. Callers add hooks with addHookIfAbsent, then call stopBridge to hand the
 * batch to the BridgeLoader. onHook, called by the bridge, sends method entry to invoke3 and
 * return to invoke2. It counts calls and errors in MethodInterceptor's static counters.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry to the native method-hook bridge: hooks are installed only while the bridge runs;
 * the bridge calls {@link #onHook} when a hooked method is entered or has returned.
 */
public class ApptimizeCore {
    public static final String configToken = ApptimizeCore.class.getName();
    private static final String TAG = ApptimizeCore.class.getSimpleName();
    static final Map<Method, MethodInterceptor> hooks = new ConcurrentHashMap<>();
    /**
     * Holds methods added since the last stopBridge; touched only inside synchronized methods.
     */
    private static final List<Method> pending = new ArrayList<>();
    private static BridgeLoader bridge;

    /** Loads and starts the bridge once; true if it runs. */
    public static synchronized boolean start(Context context) {
        // The bridge is created and loaded once. Later calls, even with another context, reuse it
        // and never retry a load that did not start it.
        if (bridge == null) {
            bridge = new BridgeLoader(context);
            bridge.load();
        }
        return isRunning();
    }

    public static synchronized boolean isRunning() {
        return bridge != null && bridge.isRunning();
    }

    public static boolean hasListeners() {
        return !hooks.isEmpty();
    }

    public static synchronized void addHookIfAbsent(Method method, MethodInterceptor interceptor) {
        if (!isRunning()) {
            Logger.warningFallback(TAG, "" + method);
            return;
        }
        // First interceptor wins: adding the same method again is ignored and not queued twice.
        if (!hooks.containsKey(method)) {
            hooks.put(method, interceptor);
            pending.add(method);
        }
    }

    /** Ends a batch of additions: the bridge hooks the methods added since the last batch. */
    public static synchronized void stopBridge() {
        if (!pending.isEmpty() && isRunning()) {
            // A copy is passed, so clearing pending below cannot change the list the bridge
            // received.
            bridge.install(new ArrayList<>(pending));
        }
        // Cleared whether or not the install happened.
        pending.clear();
    }

    /**
     * Not synchronized; it only reads the concurrent map.
     */
    static void onHook(Method method, Object receiver, Object[] args, Object result, boolean returned) {
        MethodInterceptor interceptor = hooks.get(method);
        // Methods with no registered interceptor return without being counted.
        if (interceptor == null) {
            return;
        }
        MethodInterceptor.callCount++;
        try {
            if (returned) {
                interceptor.invoke2(method, receiver, args, result);
            } else {
                interceptor.invoke3(method, receiver, args);
            }
        } catch (RuntimeException e) {
            MethodInterceptor.errorCount++;
            Logger.errorFallbackThrowable(TAG, "", e);
        }
    }
}
