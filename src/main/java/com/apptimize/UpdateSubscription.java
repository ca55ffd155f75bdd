/*
 * Dispatches an update by name to the handler Method registered for that name, invoked on the
 * owner with the given arguments. Names with no handler are ignored, and handler failures are
 * logged instead of thrown. When used as a LogWriter, the message serves as the update name and
 * args as the call arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/** Delivers named updates to the owner's handler methods. */
class UpdateSubscription implements LogSource, LogWriter {
    private static final String TAG = UpdateSubscription.class.getSimpleName();
    private final Object owner;
    private final Map<String, Method> handlers;

    UpdateSubscription(Object owner, Map<String, Method> handlers) {
        this.owner = owner;
        this.handlers = handlers;
    }

    void deliver(String name, Object... args) {
        Method handler = handlers.get(name);
        if (handler == null) {
            return;
        }
        try {
            // setAccessible allows private handler methods to be called.
            handler.setAccessible(true);
            // Arguments that do not fit the method's parameters make invoke throw, and that
            // failure is caught and logged like any other.
            handler.invoke(owner, args);
        } catch (Exception e) {
            Logger.errorFallbackThrowable(TAG, "" + name, e);
        }
    }

    @Override
    public String getName() {
        return owner.getClass().getSimpleName();
    }

    @Override
    public void write(String tag, String source, String message, Object[] args) {
        deliver(message, args);
    }
}
