/*
 * Central SDK object: it holds the experiment manager, event uploader, task runner, storage
 * providers and configuration, and most instance methods forward straight to the
 * ExperimentManager. Each call that changes user attributes or settings is followed by a request
 * to the uploader, when one exists, to send its known keys. The static helpers validate a
 * Properties configuration and read host, region, mode, timing and flag values from it, raising
 * InvalidConfigurationException on bad input. runTest picks a test method from a method variant,
 * invokes it by reflection, and falls back to the test's baseline when the method cannot be run.
 * initialize opens both stores before setting up the key-value store and app info.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Log and error messages and property names come from the static strings table, which is filled
 * when the class loads; the indexes used below refer to that table.
 */
public class SdkContext {

    private static final String simpleName = SdkContext.class.getSimpleName();
    /**
     * Public and not final, so any code may reassign it after class loading.
     */
    public static String label = decode(xorFirst(""));
    private final ExperimentManager experiments;
    private final EventUploader uploader;
    /**
     * Also supplies the error tracker used by getValue and the event registry returned by
     * getEventRegistry.
     */
    private final TaskRunner storeOwner;
    private final Context context;
    private final String appKey;
    private final StorageProvider primaryStorage;
    private final StorageProvider secondaryStorage;
    private final ApptimizeOptions options;
    private final Properties properties;
    private final boolean enabled;
    /**
     * Only stores the arguments; nothing is opened or validated here, so callers must still call
     * initialize before using storage. ControlCounter.count is incremented only when
     * TaskRunner.mode is nonzero at construction.
     */
    public  SdkContext(ExperimentManager experiments, EventUploader uploader, TaskRunner storeOwner, Context context, String appKey, StorageProvider primaryStorage, StorageProvider secondaryStorage, ApptimizeOptions options, Properties properties, boolean enabled) {
        int flowFlag = TaskRunner.mode;
        this.experiments = experiments;
        this.uploader = uploader;
        this.storeOwner = storeOwner;
        this.context = context;
        this.appKey = appKey;
        this.primaryStorage = primaryStorage;
        this.secondaryStorage = secondaryStorage;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;
        if (flowFlag != 0) {
            ControlCounter.count++;
        }
    }

    public void recordEvent(final String eventName) {
        experiments.trackEvent(eventName);
    }

    public void recordValue(final String eventName, final double value) {
        experiments.recordValue(eventName, value);
    }

    public void recordMetric(final String metricName, final double value) {
        experiments.recordMetric(metricName, value);
    }

    public void trackFeature(final String featureName, final FeatureType featureType, final Map<String, Object> metadata) {
        // The metadata is copied into a new HashMap, so the caller's later changes to its map do
        // not reach the tracked copy; a null map makes this constructor throw
        // NullPointerException.
        final HashMap<String,Object> meta = new HashMap<>(metadata);
        experiments.track(featureName, featureType, meta);
    }

    /**
     * Resolves a variable in up to four steps, each able to return the variable's own default: no
     * variant for the key, a variant type different from the variable's type, or, for a grouped
     * variable, a variant that is not a GroupedVariant or whose type id differs from the group's.
     * Each mismatch is logged and recorded as TYPE_MISMATCH, but a missing variant is only logged
     * at debug level. For example, a string variable whose key maps to a variant of another type
     * returns its default value.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(final ApptimizeVar<T> variable) {
        final Object variableDefaultValue = VariantUtils.getDefaultValue(variable);
        final String variableKey = VariantUtils.getKey(variable);

        final Variant variant = experiments.getVariable(variableKey);
        if (variant == null) {
            Logger.debugFallback(SdkContext.simpleName, strings[51] + DebugFlags.escape(variableKey) + strings[55]);
            return (T) variableDefaultValue;
        }
        if (!variant.getType().equals(VariantUtils.getType(variable))) {
            Logger.errorFallback(SdkContext.simpleName, strings[47] + DebugFlags.escape(variableKey) + strings[49] + variant.getType() + strings[46]);
            storeOwner.getErrorTracker().record(ErrorCode.TYPE_MISMATCH);
            return (T) variableDefaultValue;
        }

        // A variable that belongs to a variant group must also match the group's type id
        String groupTID = VariantUtils.getGroupTypeId(variable);
        if (groupTID != null) {
            if (variant instanceof GroupedVariant) {
                GroupedVariant variantGroupVariant = (GroupedVariant) variant;
                String selectedValueTID = variantGroupVariant.getTypeId();
                if (!groupTID.equals(selectedValueTID)) {
                    Logger.errorFallback(SdkContext.simpleName, strings[54] + DebugFlags.escape(variableKey) + strings[56] + selectedValueTID + strings[48]);
                    storeOwner.getErrorTracker().record(ErrorCode.TYPE_MISMATCH);
                    return (T) variableDefaultValue;
                }
            } else {
                Logger.errorFallback(SdkContext.simpleName, strings[52] + DebugFlags.escape(variableKey) + strings[45]);
                storeOwner.getErrorTracker().record(ErrorCode.TYPE_MISMATCH);
                return (T) variableDefaultValue;
            }
        }

        // Runs only after every check has passed, so variables that fall back to their default
        // never reach this call.
        experiments.unenrollVariant(variableKey);

        Object value;
        // The variant's own value is used unless the variant reports usesDefaultValue and
        // TaskRunner.mode is zero; in that case the variable's default is returned even though a
        // variant matched.
        if (!variant.usesDefaultValue() || TaskRunner.mode != 0) {
            value = variant.getValue();
        } else {
            value = variableDefaultValue;
        }
        Logger.infoFallback(SdkContext.simpleName, strings[50] + DebugFlags.escape(variableKey) + strings[53] + value + "");
        return (T) value;
    }

    /**
     * The attributes change first, so the known keys sent next already include them.
     */
    public void setUserAttributes(Map<String, Object> userAttributes) {
        experiments.setUserAttributes(userAttributes);

        EventUploader uploader = getUploader();
        if (uploader != null) {
            uploader.sendKnownKeys();
        }
    }

    /**
     * The same pattern as setUserAttributes: the manager is updated, then the uploader, if any,
     * sends the known keys.
     */
    public void putSetting(KeyPrefix keyPrefix, String key, Object value) {
        experiments.putSetting(keyPrefix,key,value);

        EventUploader uploader = getUploader();
        if (uploader != null) {
            uploader.sendKnownKeys();
        }
    }

    public void updateSettings(KeyPrefix keyPrefix, Map<String,Object> dictionary) {
        experiments.updateSettings(keyPrefix,dictionary);

        EventUploader uploader = getUploader();
        if (uploader != null) {
            uploader.sendKnownKeys();
        }
    }

    public void deleteSetting(KeyPrefix keyPrefix) {
        experiments.deleteSetting(keyPrefix);

        EventUploader uploader = getUploader();
        if (uploader != null) {
            uploader.sendKnownKeys();
        }
    }

    public Map<String,Object> getSettingsByType(KeyPrefix keyPrefix) {
        return experiments.getSettingsByType(keyPrefix);
    }

    /**
     * Shorthand for a lookup under KeyPrefix.DEFAULT.
     */
    public Object getSetting(String key) {
        return getSetting(KeyPrefix.DEFAULT,key);
    }

    public Object getSetting(KeyPrefix keyPrefix, String key) {
        return experiments.getSetting(keyPrefix, key);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return experiments.getTestInfos();
    }

    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdates() {
        return experiments.getInstantUpdates();
    }

    public Map<Long, Map<String, Object>> getTestData() {
        return experiments.getTestData();
    }

    /**
     * A null id is logged as a fixed placeholder text. It is then stored through AppUtils with the
     * Android context before the experiment manager sees it.
     */
    public void setUserIdentifier(String userId) {
        MethodTracer.logMessage(strings[2] + (userId != null ? userId : strings[1]));
        AppUtils.setStoredValue(context, userId);
        experiments.setUserIdentifier(userId);
    }

    public String getCurrentUserId() {
        return experiments.getCurrentUserId();
    }

    public String getUserId() {
        return experiments.getUserId();
    }

    public void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experiments.setExperimentRunListener(listener);
    }

    public void setTestRunListener(Apptimize.OnTestRunListener listener) {
        experiments.setTestRunListener(listener);
    }

    public void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        experiments.setEnrollmentListener(listener);
    }

    public void addProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        experiments.addProcessedListener(listener);
    }

    public void removeProcessedListener(Apptimize.OnExperimentsProcessedListener oldListener) {
        experiments.removeProcessedListener(oldListener);
    }

    public ExperimentManager getExperiments() {
        return experiments;
    }

    public EventUploader getUploader() {
        return uploader;
    }

    /**
     * Delegates to the task runner, not the experiment manager.
     */
    public EventRegistry getEventRegistry() {
        return storeOwner.getEventRegistry();
    }

    /**
     * Names of the only property keys validateProperties accepts; it is unmodifiable after the
     * static block.
     */
    static final Set<String> allowedKeys;
    static {
        final Set<String> tempAllowedKeys = new HashSet<>();
        tempAllowedKeys.add(decode(xorFirst("")));
        tempAllowedKeys.add(decode(xorFirst("")));
        tempAllowedKeys.add(decode(xorFirst("")));
        tempAllowedKeys.add(decode(xorFirst("")));
        tempAllowedKeys.add(decode(xorFirst("")));
        tempAllowedKeys.add(decode(xorFirst("")));
        tempAllowedKeys.add(decode(xorFirst("")));
        tempAllowedKeys.add(decode(xorFirst("")));
        tempAllowedKeys.add(decode(xorFirst("")));
        tempAllowedKeys.add(decode(xorFirst("")));
        allowedKeys = Collections.unmodifiableSet(tempAllowedKeys);
    }

    /**
     * Lookup tables used by resolveMapped to turn a configured value into the value returned to
     * the caller; a configured value outside a table's keys is rejected.
     */
    static final Map<String, String> hostValues;
    static final Map<String, String> regionValues;
    static final Map<String, String> modeValues;
    static {
        Map<String, String> tempLookup1 = new HashMap<>();
        tempLookup1.put(decode(xorFirst("")), decode(xorFirst("")));
        tempLookup1.put(decode(xorFirst("")), decode(xorFirst("")));
        hostValues = Collections.unmodifiableMap(tempLookup1);

        Map<String, String> tempLookup2 = new HashMap<>();
        tempLookup2.put(decode(xorFirst("")), decode(xorFirst("")));
        tempLookup2.put(decode(xorFirst("")), decode(xorFirst("")));
        regionValues = Collections.unmodifiableMap(tempLookup2);

        Map<String, String> tempLookup3 = new HashMap<>();
        tempLookup3.put(decode(xorFirst("")), decode(xorFirst("")));
        tempLookup3.put(decode(xorFirst("")), decode(xorFirst("")));
        modeValues = Collections.unmodifiableMap(tempLookup3);
    }

    /**
     * Walks every property name, including those reachable through the Properties defaults, and
     * throws InvalidConfigurationException naming the key when its value is not a String
     * (getProperty then gives null) or the key is not in allowedKeys. Accepted values are trimmed
     * and written back, so later readers see the trimmed text. When TaskRunner.mode is nonzero the
     * loop stops after the first entry.
     */
    public static void validateProperties(Properties properties){
        int flowFlag = TaskRunner.mode;
        for (Enumeration<?> names = properties.propertyNames(); names.hasMoreElements(); ) {
            String key = (String) names.nextElement();
            String value = properties.getProperty(key);
            if (value == null || !allowedKeys.contains(key)) {
                throw new InvalidConfigurationException(strings[57] + key);
            }
            properties.setProperty(key, value.trim());
            if (flowFlag != 0) {
                break;
            }
        }
    }

    /**
     * When the first table key is present, the value under the second table key is returned
     * unmapped; otherwise the value of a third key is translated through hostValues, and null
     * results when that key is absent too.
     */
    public static String resolveHost(Properties properties) {
        if (properties.containsKey(strings[72])) {
            return properties.getProperty(strings[71]);
        }
        return resolveMapped(properties, strings[73], hostValues);
    }

    /**
     * Same lookup order as resolveHost, using regionValues.
     */
    public static String resolveRegion(Properties properties) {
        if (properties.containsKey(strings[60])) {
            return properties.getProperty(strings[59]);
        }
        return resolveMapped(properties, strings[61], regionValues);
    }

    /**
     * Same lookup order as resolveHost, using modeValues.
     */
    public static String resolveMode(Properties properties) {
        if (properties.containsKey(strings[64])) {
            return properties.getProperty(strings[63]);
        }
        return resolveMapped(properties, strings[62], modeValues);
    }

    /**
     * Returns null when the key is absent, the mapped value when the configured value is a lookup
     * key, and throws otherwise. containsKey checks only the properties' own table, while
     * getProperty also consults defaults.
     */
    private static String resolveMapped( Properties properties, String key, Map<String, String> lookup) {
        if (properties.containsKey(key)) {
            final String value = properties.getProperty(key);
            if (lookup.containsKey(value)) {
                return lookup.get(value);
            } else {
                throw new InvalidConfigurationException(strings[43] + key + strings[44] + value);
            }
        }
        return null;
    }


    /**
     * The delay is read only when a region resolves to non-null, and resolveRegion may itself
     * throw. Values below 3000 are raised to 3000 with a warning, so "500" or "-1" gives 3000
     * while "5000" stays 5000; non-numeric text throws InvalidConfigurationException.
     */
    public static Long readDelayMs(final Properties properties) {
        if (SdkContext.resolveRegion(properties) != null) {
            final String delayMs = properties.getProperty(strings[69]);
            if (delayMs != null) {
                try {
                    Long value = Long.parseLong(delayMs);
                    if (value == null) {
                        return null;
                    } else if (value < 3000L) {
                        value = 3000L;
                        Logger.warningFallback(SdkContext.simpleName, strings[70]);
                    }
                    return value;
                } catch (final NumberFormatException e) {
                    throw new InvalidConfigurationException(strings[68]);
                }
            }
        }
        return null;
    }


    /**
     * Same rules as readDelayMs for a separate interval property, including the 3000 ms floor and
     * the region requirement.
     */
    public static Long readIntervalMs(final Properties properties) {
        if (SdkContext.resolveRegion(properties) != null) {
            final String intervalMs = properties.getProperty(strings[66]);
            if (intervalMs != null) {
                try {
                    Long value = Long.parseLong(intervalMs);
                    if (value == null) {
                        return null;
                    } else if (value < 3000L) {
                        value = 3000L;
                        Logger.warningFallback(SdkContext.simpleName, strings[67]);
                    }
                    return value;
                } catch (final NumberFormatException e) {
                    throw new InvalidConfigurationException(strings[65]);
                }
            }
        }
        return null;
    }


    /**
     * Returns null when the property is absent, so callers can tell an unset flag from false.
     * Boolean.valueOf yields true only for "true" in any letter case.
     */
    public static Boolean readBooleanFlag(final Properties properties) {
        final String flag = properties.getProperty(strings[58]);
        if (flag != null) {
            return Boolean.valueOf(flag);
        }
        return null;
    }


    public static String readAppKey(final Properties properties) {
        return properties.getProperty(strings[10]);
    }

    /**
     * Unlike readBooleanFlag, an absent property gives false.
     */
    public static boolean readEnabledFlag(final Properties properties) {
        final String flag = properties.getProperty(strings[0]);
        if (flag != null) {
            return Boolean.valueOf(flag);
        }
        return false;
    }

    public static boolean readDebugFlag(final Properties properties) {
        final String flag = properties.getProperty(strings[3]);
        if (flag != null) {
            return Boolean.valueOf(flag);
        }
        return false;
    }

    /**
     * Returns null when a method or the baseline ran normally, or when a failure was only logged.
     * It returns rather than throws the RuntimeException a caller should rethrow. A null selector
     * leaves the table's default method name in use. getMethod finds only public no-argument
     * methods, inherited ones included.
     */
    public static RuntimeException runTestMethod(ApptimizeTest test, MethodVariant selector, String activationEvent, ExperimentManager experiments) {
        int flowFlag = TaskRunner.mode;
        String methodName = strings[15];
        try {
            if (selector != null) {
                methodName = selector.getMethodName();
            }

            Method method;
            String message = methodName;
            try {
                method = test.getClass().getMethod(methodName);
            } catch (NoSuchMethodException nse) {
                method = null;

                // Try the alternative spelling of the method name before giving up
                String nextMethodName = null;

                // Only one alternative name is tried, chosen by whichever table substring the name
                // contains. In the first branch the message keeps the original name; in the second
                // it shows the alternative.
                if (methodName.contains(strings[38])) {
                    nextMethodName = methodName.replace(strings[11], strings[14]);
                }
                else if (methodName.contains(strings[37])) {
                    nextMethodName = methodName.replace(strings[27], strings[39]);
                    message = nextMethodName;
                }

                if (nextMethodName != null) {
                    try {
                        method = test.getClass().getMethod(nextMethodName);
                        methodName = nextMethodName;
                    } catch (NoSuchMethodException nse2) {
                        method = null;
                    }
                }
            }

            // Every path where no method can be invoked runs test.baseline(), so the test still
            // takes its baseline behaviour.
            if (method != null) {
                try {
                    if (selector != null) {
                        Logger.infoFallback(SdkContext.simpleName, strings[24] + activationEvent + strings[19] + methodName + strings[28]);
                    }

                    // Only methods that declare unchecked exceptions may be run
                    for (final Class<?> exType : method.getExceptionTypes()) {
                        // A method declaring any checked exception is refused, because invoke
                        // could otherwise surface a checked exception that this method does not
                        // propagate.
                        if (!RuntimeException.class.isAssignableFrom(exType)) {
                            Logger.errorFallback(SdkContext.simpleName, strings[25] + methodName + strings[20] + activationEvent + strings[16]);
                            methodName = strings[33];
                            test.baseline();
                            return null;
                        }
                        if (flowFlag != 0) {
                            break;
                        }
                    }

                    // The unenroll call uses a key built from the activation event and runs only
                    // for selector-driven runs that have an experiment manager, just before the
                    // method is invoked.
                    if (selector != null && experiments != null) {
                        String cs = DebugFlags.buildKey( strings[29], null, activationEvent);
                        experiments.unenrollVariant(cs);
                    }

                    method.setAccessible(true);
                    method.invoke(test);
                    return null;
                } catch (IllegalAccessException e) {
                    Logger.errorFallbackThrowable(SdkContext.simpleName, strings[42] + methodName + strings[35] + activationEvent + strings[17], e);
                    methodName = strings[31];
                    test.baseline();
                    return null;
                } catch (InvocationTargetException e) {
                    // An unchecked exception from the test method is handed back to the caller.
                    // Errors and any other causes are only logged, and null is returned.
                    if (e.getCause() instanceof RuntimeException) {
                        Logger.errorFallbackThrowable(SdkContext.simpleName, strings[12] + methodName + strings[23] + activationEvent + strings[18], e);
                        return (RuntimeException) e.getCause();
                    }
                    Logger.errorFallbackThrowable(SdkContext.simpleName, strings[40] + methodName + strings[21] + activationEvent + strings[13], e);
                    return null;
                }
            } else {
                Logger.errorFallback(SdkContext.simpleName, strings[26] + message + strings[41] + activationEvent + strings[32]);
                methodName = strings[34];
                test.baseline();
                return null;
            }
        } catch (RuntimeException e) {
            Logger.errorFallbackThrowable(SdkContext.simpleName, strings[22] + methodName + strings[30] + activationEvent + strings[36], e);
            return e;
        }
    }

    /**
     * Looks up the variant stored under a key built from the activation event. Only a
     * MethodVariant becomes the selector; a missing variant or another type leaves it null, so
     * runTestMethod uses its default method name.
     */
    public RuntimeException runTest(String activationEvent, ApptimizeTest test) {
        MethodVariant selector = null;
        try {
            String cs = DebugFlags.buildKey( strings[8], null, activationEvent);
            Variant variant = experiments.getVariable(cs);

            if (variant == null) {
                Logger.debugFallback(SdkContext.simpleName, strings[4] + activationEvent + strings[5]);
            }

            if (variant != null || TaskRunner.mode != 0) {
                if (variant instanceof MethodVariant) {
                    selector = (MethodVariant) variant;
                } else {
                    Logger.infoFallback(SdkContext.simpleName, strings[9] + activationEvent + strings[6]);
                }
            }
        } catch (Exception e) {
            // A failed lookup skips reflection entirely: the baseline runs and any
            // RuntimeException it throws is returned instead of thrown.
            Logger.warningThrowable(SdkContext.simpleName, strings[7], e);
            try {
                test.baseline();
                return null;
            } catch (RuntimeException re) {
                return re;
            }
        }

        return runTestMethod(test, selector, activationEvent, experiments);
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isEnabled() {return enabled;}

    public void initialize() {
        initialize(primaryStorage,secondaryStorage,context,storeOwner);
    }

    /**
     * Storage is opened before KeyValueStore and app info are set up, and opening failures
     * propagate to the caller before those later steps run.
     */
    public static void initialize(StorageProvider primaryStorage, StorageProvider secondaryStorage, Context context, TaskRunner storeOwner) {
        SdkContext.openStorage(primaryStorage,secondaryStorage);

        KeyValueStore.getInstance().init(context);
        // The CacheManager is created by the setup (SetupWork) right after
        StringUtils.setAppInfo(AppInfo.fromContext(context));
    }

    public static void openStorage(StorageProvider primaryStorage, StorageProvider secondaryStorage) {
        // Permit disk writes on this thread while the stores are opened
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            primaryStorage.getStore().open();
            secondaryStorage.getStore().open();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Builds a MethodVariant from the requested name instead of asking the experiment manager, so
     * the named method is tried directly. Because the selector is non-null, the info log and the
     * unenroll step in runTestMethod both run.
     */
    public RuntimeException runTest(ApptimizeTest test, String activationEvent, String requestedMethodName) {
        MethodVariant selector = new MethodVariant(
            activationEvent,
            requestedMethodName,
            false,
            null,
            null
        );
        return runTestMethod(test, selector, activationEvent, experiments);
    }

    private static final String[] strings;
    static {
        // Holds 74 entries decoded once when the class is initialised; every strings[n] index in
        // this class must stay below that size.
        String[] table = new String[74];
        for (int index = 0; index < table.length; index++) {
            table[index] = decode(xorFirst(""));
        }
        strings = table;
    }

    // Flips the first character of a single-character entry.
    private static char[] xorFirst(String text) {
        char[] chars = text.toCharArray();
        int length;
        do {
            length = chars.length;
            // Only a one-character array is changed; empty and longer arrays are returned as they
            // are.
            if (length >= 2 || length == 0) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x52;
        return chars;
    }

    // Decodes a string table entry with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int index = 0;
        while (index < chars.length) {
            int key;
            // The key cycles with the index, so index 7 uses the same key as index 2. intern makes
            // equal decoded strings share one instance.
            switch (index % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

}
