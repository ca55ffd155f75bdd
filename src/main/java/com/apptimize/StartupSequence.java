/*
 * loadSettings looks up a host class by name through the app's class loader. registerHooks then
 * hooks each two-parameter method of that class with the matching name to an EventTrackingHandler,
 * but only when the class was found and ApptimizeCore is running. Hooked calls reach the
 * experiment manager through Sink. loadSettings must therefore run before registerHooks, or
 * nothing is hooked.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins other analytics libraries' calls found in the app (through method hooks)
 * to the SDK: their events are tracked and their attributes stored as settings.
 */
class StartupSequence {
    static final String tag = StartupSequence.class.getSimpleName();
    static boolean debug;
    static boolean flag;

    final Sink eventSink;
    final Map<Object, Object> defaultProperties = new HashMap<>();
    private final ClassLoader classLoader;
    private Class<?> hostClass;

    StartupSequence(ExperimentManager manager, ClassLoader classLoader) {
        this.eventSink = new Sink(manager);
        this.classLoader = classLoader;
    }

    void loadSettings() {
        // Must run before registerHooks, which does nothing while hostClass is null.
        hostClass = find("");
    }

    void checkVersion() {
        // This only logs; a missing class does not stop the sequence.
        if (hostClass == null) {
            Logger.debug(tag, "");
        }
    }

    void loadCache() {
        // Clearing the map empties the default properties collected before.
        defaultProperties.clear();
    }

    void validateKeys() {
    }

    void prepareSession() {
    }

    void verifyChecksums() {
    }

    void startup() {
    }

    void initTrackers() {
    }

    void registerHooks() {
        // Returns without hooking anything when the class was not found or ApptimizeCore is not
        // running.
        if (hostClass == null || !ApptimizeCore.isRunning()) {
            return;
        }
        for (java.lang.reflect.Method method : hostClass.getDeclaredMethods()) {
            // Only two-parameter methods with the matching name are hooked, each with its own
            // EventTrackingHandler tagged CUSTOM.
            if (method.getName().equals("") && method.getParameterTypes().length == 2) {
                ApptimizeCore.addHookIfAbsent(method, new EventTrackingHandler(this, FeatureType.CUSTOM));
            }
        }
    }

    void finishStartup() {
        Logger.debug(tag, "" + (hostClass != null));
    }

    private Class<?> find(String name) {
        try {
            // Passing false loads the class without running its static initializers. A missing
            // class or a linkage error gives null instead of an exception.
            return Class.forName(name, false, classLoader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    String eventNameOf(Object proxy, Map<String, Object> properties) {
        // The name entry is removed from the caller's map, so it is not passed on as a property.
        // Without a name entry, the proxy's text is used, and a null proxy gives "null".
        Object name = properties.remove("");
        return name != null ? name.toString() : String.valueOf(proxy);
    }

    /** Where the hooked calls go: the experiment manager's event and settings stores. */
    static final class Sink {
        private final ExperimentManager manager;

        Sink(ExperimentManager manager) {
            this.manager = manager;
        }

        void trackEvent(String name, FeatureType source, Map<String, Object> properties) {
            manager.track(name, source, properties);
        }

        void setAttribute(KeyPrefix prefix, String key, Object value) {
            manager.putSetting(prefix, key, value);
        }

        void setAttributes(KeyPrefix prefix, Map attributes) {
            manager.updateSettings(prefix, attributes);
        }
    }
}
