/*
 * Static facade over shared volatile state. setup builds a SetupTask with default options and runs
 * it directly on the caller's thread. getUserAttribute runs an AttributeValueTask that writes its
 * answer into an AtomicReference, which is read afterwards. attributeStore is the running SDK that
 * ApptimizeVar.value and reinitialize consult. lastSetup is what reinitialize reruns, and options
 * holds the last non-null options applied.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's public entry point: {@link #setup(Context, String)} starts the SDK;
 * afterwards {@link #attributeStore} is the running SDK that the app calls.
 */
public class Apptimize {
    public static final String logTag = Apptimize.class.getSimpleName();
    public static boolean debug;
    public static boolean debugFlag;
    /** The SDK's task runner (store owner); its clock times the setup. */
    static final TaskRunner services = new TaskRunner(new Configuration(), new SchedulerFactory(), new EventRegistry());
    /** The kill switch/server lists; blocks guarded calls while the device is disabled. */
    static volatile CacheManager apiGuard;
    /** The running SDK, set by setup. */
    public static volatile SdkContext attributeStore;
    static final SetupReporter setupReporter = new SetupReporter();
    static volatile ApptimizeOptions options;
    static volatile SetupTask lastSetup;

    Apptimize() {
    }

    /** Starts the SDK for the app with the given app key. */
    public static void setup(Context context, String appKey) {
        // run is called directly, not posted, so all setup work happens before this returns.
        new SetupTask(new ApptimizeOptions(), context, appKey).run();
    }

    /** The value of the user attribute, or null when the SDK is not running or the kill switch blocks it. */
    public static Object getUserAttribute(String name) {
        // The task fills the reference; if it never sets a value, get returns null.
        AtomicReference<Object> value = new AtomicReference<>();
        new AttributeValueTask(new AttributeRequest(name), value).run();
        return value.get();
    }

    static void applyOptions(ApptimizeOptions newOptions, ConfigurationSource source) {
        // Null options are ignored, so earlier options stay in force.
        if (newOptions == null) {
            return;
        }
        options = newOptions;
        Logger.debug(logTag, "" + source);
    }

    static void logMessage(String message) {
        Logger.infoFallback(logTag, message);
    }

    /** Runs the last setup again when the SDK is not running (e.g. the device was enabled by the server). */
    static void reinitialize() {
        // The volatile is read once into a local, so it cannot turn null between the check and the
        // run.
        SetupTask setup = lastSetup;
        // Reruns only when no SDK is running, so a second call after a successful rerun does
        // nothing.
        if (setup != null && attributeStore == null) {
            setup.run();
        }
    }

    static final class SetupReporter {
        /**
         * Stays -1 until the first report arrives.
         */
        long lastDurationMs = -1;
        boolean firstRun;
        boolean versionChanged;

        /**
         * Synchronized, so the three fields change together as one snapshot for other synchronized
         * readers.
         */
        synchronized void reportSetup(long durationMs, long timeoutMs, boolean firstRun, boolean versionChanged) {
            this.lastDurationMs = durationMs;
            this.firstRun = firstRun;
            this.versionChanged = versionChanged;
            MethodTracer.logDebug("" + durationMs + "" + timeoutMs + "" + firstRun + "" + versionChanged);
        }
    }

    public enum IsFirstTestRun {
        YES,
        NO
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED,
        EXPERIMENT_WINNER_SELECTED,
        EXPERIMENT_STOPPED,
        VARIANT_CHANGED,
        OTHER
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(Long testId, Long variantId, boolean firstRun);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstTestRun);
    }
}
