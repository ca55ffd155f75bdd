/*
 * Runs the SDK's startup once per application context. run checks the app key and the context,
 * refuses a second setup for the same application, and calls start. start builds the parts in
 * dependency order: storage and device id, then the persisted stores, the experiment manager, the
 * network connections, lifecycle tracking and the log session. It starts the network parts last.
 * Only when start returns normally is this instance published as current, and only then are its
 * cache manager and SdkContext handed to Apptimize. All of run holds the class lock, so concurrent
 * setups run one at a time and the check of current cannot race its assignment.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's start: creates the parts (storage, experiment manager, uploads, metadata fetch,
 * dashboard connection, lifecycle tracking, view bindings) and joins them under one SdkContext.
 */
final class SetupWork extends Task {
    private static final String tag = SetupWork.class.getSimpleName();
    /** The parts of the running SDK (null until a setup has succeeded). */
    static volatile SetupWork current;

    final SetupTask setup;
    /**
     * start fills the fields below in order, and they stay filled even when start fails part-way;
     * only current decides whether they are in use.
     */
    Context context;
    TaskRunner runner;
    Properties properties;
    CacheManager cacheManager;
    ConnectivityMonitor connectivity;
    ExperimentManager manager;
    FlushHandler flushHandler;
    ConnectionRunner connectionRunner;
    EventUploader uploader;
    ApptimizeManager apptimizeManager;
    ActivityLifecycleTracker tracker;
    ImageLoader imageLoader;
    LogSession logSession;
    SdkContext sdk;

    SetupWork(SetupTask setup) {
        super();
        this.setup = setup;
    }

    @Override
    public void run() {
        synchronized (SetupWork.class) {
            // A null key counts as blank, and surrounding whitespace is dropped, so a key of only
            // spaces fails the check below just as null does.
            String appKey = setup.appKey == null ? "" : setup.appKey.trim();
            if (appKey.length() == 0 || setup.context == null) {
                Logger.errorFallback(Apptimize.logTag, "");
                return;
            }
            // The application context is preferred so that setups called from different activities
            // of one app compare equal below; the given context is used only when it has no
            // application context.
            context = setup.context.getApplicationContext() != null ? setup.context.getApplicationContext() : setup.context;
            // The comparison is by identity. A failed earlier setup never set current, so it does
            // not block a retry.
            if (current != null && current.context == context) {
                // already set up in this app: the first SDK stays
                Logger.warningFallback(Apptimize.logTag, "");
                return;
            }
            // This is recorded before start, so it holds this setup's arguments even if start then
            // fails.
            Apptimize.lastSetup = setup;
            // Only InvalidConfigurationException is caught and logged; any other exception leaves
            // run, releasing the lock, without setting current.
            try {
                start(context, appKey);
            } catch (InvalidConfigurationException e) {
                Logger.errorFallbackThrowable(Apptimize.logTag, "", e);
                return;
            }
            // Assigned only after start has finished, so current never points at a half-built SDK.
            current = this;
            Apptimize.apiGuard = cacheManager;
            Apptimize.attributeStore = sdk;
        }
    }

    private void start(Context context, String appKey) {
        // The manifest properties are read and checked first, because the host, region and mode
        // below are resolved from them.
        properties = readProperties(context);
        SdkContext.validateProperties(properties);
        String host = SdkContext.resolveHost(properties);
        String region = SdkContext.resolveRegion(properties);
        String mode = SdkContext.resolveMode(properties);
        Logger.debug(tag, "" + host + "" + region + "" + mode);

        // The shared task runner is started before any part receives it, because the stores and
        // fetchers below queue work on it.
        runner = Apptimize.services;
        if (!runner.isRunning()) {
            runner.start();
        }
        StorageProvider primary = new StorageProvider(context, "");
        StorageProvider secondary = new StorageProvider(context, "");
        SdkContext.initialize(primary, secondary, context, runner);
        // The device id is settled before any part that stores or sends events is built, and it
        // goes both to DeviceIds and to the scheduler's user info.
        String deviceId = AppUtils.getStoredId(context, runner);
        DeviceIds.setDeviceId(deviceId);
        runner.getSchedulerFactory().setUserInfo(null, deviceId);
        cacheManager = new CacheManager(context, runner, true, false);
        // The flags are read into final locals so the anonymous StateRules can capture them.
        // isRollout is true only for an explicit Boolean.TRUE, so a missing flag (null) counts as
        // false.
        final boolean forced = SdkContext.readEnabledFlag(properties);
        final Boolean rollout = SdkContext.readBooleanFlag(properties);
        StateManager.initialize(context, appKey, new StateRules() {
            @Override
            public boolean isForced() {
                return forced;
            }

            @Override
            public boolean isRollout() {
                return Boolean.TRUE.equals(rollout);
            }
        });

        connectivity = new ConnectivityMonitor(context, null, runner);
        // Each persisted store gets its own PersistenceManager over a StorageProvider named after
        // the store's class, and so writes to a preferences file of its own.
        SettingsPersister stored = new SettingsPersister(new PersistenceManager(connectivity,
                new StorageProvider(context, PropertyStore.class.getSimpleName()), runner));
        runner.addTask(new PersistTask(runner, stored));

        ApiClient apiClient = new ApiClient(host);
        flushHandler = new FlushHandler(runner, apiClient, new Core(appKey, deviceId));
        Map<String, Object> none = new HashMap<>();
        EventQueue queue = new EventQueue(100);
        queue.persistWith(new PersistenceManager(connectivity, new StorageProvider(context, EventQueue.class.getSimpleName()), runner));
        MetricsStore metrics = new MetricsStore(100L);
        metrics.persistWith(new PersistenceManager(connectivity, new StorageProvider(context, MetricsStore.class.getSimpleName()), runner));
        // The results controller is attached to the flush handler before the experiment manager,
        // which receives that handler, is built.
        flushHandler.results = new ResultsController(metrics);
        ParticipationTracker participation = new ParticipationTracker(new LongMapStore());
        participation.persistWith(new PersistenceManager(connectivity, new StorageProvider(context, LongMapStore.class.getSimpleName()), runner));
        // stored.settings() is evaluated here, so the settings PropertyStore is built from
        // whatever the persister holds at this moment. The same map none is passed in two places.
        manager = new ExperimentManager(new SnapshotStore(context, runner), queue, new SessionLog(),
                metrics, stored.settings(), new FeatureFlagStore(), new ExperimentSource(""),
                participation, null, null, null, null, new UserAttributeStore(context),
                context.getPackageName(), appKey, null, none, none, primary, secondary, new UpdateQueue(), flushHandler,
                context, runner, new RuntimeConfig(EnumSet.allOf(FeatureType.class), none), false, false, true, false);

        List<String> urls = Collections.singletonList("");
        connectionRunner = new ConnectionRunner(runner, manager, apiClient, urls, new NoOpTask(manager));
        new ConfigFetcher(appKey, connectionRunner).fetch(apiClient, deviceId);
        // the dashboard connection runs while the app is in front; without an address it stays suspended
        uploader = new EventUploader(appKey, mode, deviceId, host, new ConnectionOptions(), manager, connectionRunner,
                runner, host == null);

        // If the context is not an Application, nothing touches managerRef, so apptimizeManager is
        // null and the tracker and log session are built with null.
        AtomicReference<ApptimizeManager> managerRef = new AtomicReference<>();
        if (context instanceof Application) {
            new ManagerInitTask(context, setup.context, managerRef).run();
        }
        apptimizeManager = managerRef.get();
        tracker = new ActivityLifecycleTracker(apptimizeManager, runner, cacheManager);
        uploader.registerCallback(new ListenerRegistry(tracker));

        // ApptimizeCore is started before the StartupSequence checks run, because
        // StartupSequence.registerHooks returns early unless ApptimizeCore.isRunning() is true.
        ApptimizeCore.start(context);
        ExecutorService imageExecutor = Executors.newSingleThreadExecutor(TimerSource.DAEMON);
        // The image loader and the log session share this one dispatcher, and image loads get a
        // single thread of their own, apart from the task runner.
        MainThreadDispatcher dispatcher = new MainThreadDispatcher();
        imageLoader = new ImageLoader(context, dispatcher, imageExecutor, connectivity, runner);
        logSession = new LogSession(context.getClassLoader(), apptimizeManager, uploader, runner, manager, dispatcher,
                imageLoader, false);
        EventLogger.init(runner, context, manager, logSession);
        new RunAllChecksTask(new StartupSequence(manager, context.getClassLoader())).run();

        // StateManager.isEnabled() is read after StateManager.initialize, so the SdkContext sees
        // the state derived from the flags above.
        sdk = new SdkContext(manager, uploader, runner, context, appKey, primary, secondary, setup.options, properties,
                StateManager.isEnabled());
        // The connection runner and the uploader are started only at the end, once every part they
        // call into exists.
        connectionRunner.restart();
        uploader.start();
    }

    /** The SDK's properties: the app's manifest meta-data, each value as a string. */
    static Properties readProperties(Context context) {
        Properties properties = new Properties();
        Bundle metaData = context.getApplicationInfo().metaData;
        // Without meta-data the result is empty. Only non-null values under keys with the SDK's
        // prefix are copied, each through String.valueOf: an int 5 becomes "5" and a boolean true
        // becomes "true".
        if (metaData != null) {
            for (String key : metaData.keySet()) {
                Object value = metaData.get(key);
                if (key.startsWith("") && value != null) {
                    properties.setProperty(key, String.valueOf(value));
                }
            }
        }
        return properties;
    }
}
