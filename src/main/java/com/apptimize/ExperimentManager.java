/*
 * ExperimentManager coordinates experiment enrollment, event and metric recording, and upload for
 * one app key and one customer user. The constructor wires the supplied stores into an
 * ExperimentEngine, merges user attributes and features into the PropertyStore, restores active
 * test IDs from the saved snapshot, and may run a RefreshTask straight away. The record and track
 * methods write to the MetricsStore and EventQueue under the instance lock and then ask the
 * FlushHandler to schedule a flush; sendPendingEvents captures that state and uploads it.
 * Enrollment changes come back through applyUpdate and the notify methods, which clear the
 * test-info and instant-update caches and post listener callbacks to the main or background
 * thread. Many public methods return early once shutdown has set closed.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Most state is guarded by this object's monitor. The listener collections are
 * CopyOnWriteArrayLists, so notifyEvent and notifyEnrollmentRemoved can iterate them while other
 * threads add listeners, including when they are called outside the lock as in track, trackEvent
 * and getVariable.
 */
public class ExperimentManager {
    /**
     * The table is built once, when the class loads, by passing the literal array through decode.
     * Code below uses entries only by index, so each entry must keep its position in the array.
     */
    private static final String[] strings = decode(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
    });
    static final String TAG = ExperimentManager.class.getSimpleName();
    // The settings that belong to the user, deleted when the user id changes
    static final List<KeyPrefix> USER_PREFIXES = Arrays.asList(KeyPrefix.USER_ATTRIBUTES, KeyPrefix.USER_PROPERTIES,
            KeyPrefix.USER_OVERRIDES, KeyPrefix.USER_IDENTIFIERS, KeyPrefix.USER_STATE);

    final boolean verbose;
    /**
     * Volatile so the unsynchronized early-return checks, such as those in removeEnrollment,
     * recordMetric and track, see a shutdown made on another thread. Only shutdown assigns this
     * field, and it only sets it to true, so it is never reset.
     */
    volatile boolean closed;

    private final String appKey;
    private String userId;
    private final boolean sandbox;

    /**
     * Supplies the primary and secondary IDs that persistState writes into the saved snapshot. It
     * is taken from the TaskRunner in the constructor.
     */
    private final SchedulerFactory userInfo;

    // externally supplied
    private final ValueLookup attributeProvider;
    /**
     * The constructor attaches this manager to the handler. It is then used for scheduleFlush,
     * flushNow, upload and shutdown.
     */
    final FlushHandler networkSync;
    private final Context context;
    private TaskRunner storeOwner;
    /**
     * Each of the three single listeners below can be replaced through its setter. The notify
     * methods read them under the lock and invoke them afterwards through posted runnables.
     */
    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    /**
     * Package-visible and filled by addExperimentListener. Duplicate entries are kept, because it
     * is a list.
     */
    List<Notifiable> experimentListeners = new CopyOnWriteArrayList<Notifiable>();
    private List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();
    private List<TrackingListener> eventListeners = new CopyOnWriteArrayList<TrackingListener>();
    /**
     * Running sum of the deltas that updateDepth receives when the lifecycle is automatic. When
     * the sum returns to zero, engine.applyPending runs.
     */
    private int refCount = 0;

    // owned subcomponents
    private final ExperimentEngine engine;
    /**
     * The stores from here down are supplied by the caller and assigned once in the constructor.
     * The manager calls into them but never replaces them.
     */
    final EventQueue eventQueue;
    private final SnapshotStore snapshotStore;
    private final ParticipationTracker enrollmentTracker;
    private final MetricsStore metricsStore;
    private final PropertyStore settings;
    private final SessionLog sessionLog;
    private final FeatureFlagStore featureFlags;
    private final ExperimentSource experimentSource;
    // Static methods looked up by reflection in loadReflectiveMethods()
    private Method trackEventMethod = null;
    private Method setParticipationMethod = null;

    /**
     * Runs the FetchMetaDataTask for queueEvent without making the caller wait. It is bound to
     * TimerSource.SHARED.
     */
    private final AsyncExecutor asyncExecutor;

    /**
     * Stays null if the method lookup in the constructor throws. updateDepth uses it only when the
     * lifecycle is not automatic.
     */
    private HookBuilder reflectiveHook;

    /**
     * The RefreshTask created in the constructor. It is set to null once it has run, or once
     * runPendingTask finds that a snapshot already exists, so it runs at most once.
     */
    private Task pendingTask;

    // Cached result of getTestInfos()
    private Map<String, ApptimizeTestInfo> testInfoCache = null;

    // Cached result of getInstantUpdates()
    private Map<String, ApptimizeInstantUpdateOrWinnerInfo> instantUpdateCache = null;

    /**
     * Started in the constructor. notifyRunListeners hands it keys derived from test info when a
     * test starts running.
     */
    InstantUpdater instantUpdater;

    // Types of events that may be recorded
    private Set<FeatureType> allowedTypes = null;

    /**
     * Passed unchanged to every engine refresh and processEvent call.
     */
    private boolean cacheEnabled;

    // Test IDs whose participation has already been handled
    private final Set<Long> pendingEnrollments = new HashSet<Long>();

    /**
     * Loaded from the stored snapshot, or empty if there is none. It is changed by
     * addActiveTestId, removeActiveTestId and clearActiveTests, written back by persistActive, and
     * passed to every engine refresh and processEvent call.
     */
    private final Set<Long> activeTestIds;
    /**
     * Its options supply allowedTypes in applyUpdate and the options part of buildContext.
     */
    private RuntimeConfig serverConfig;

    // Each character is XOR-ed with a repeating five-value key.
    private static String[] decode(String[] encoded) {
        // The output array has the same length and order as the input, so indexes into strings
        // line up with the literal array.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                // The key depends only on the character's position modulo 5. Positions 0, 5 and 10
                // use the first value, positions 1, 6 and 11 the second, and so on; the pattern
                // restarts at position 0 for each string.
                switch (pos % 5) {
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 72;
                        break;
                    case 2:
                        key = 1;
                        break;
                    case 3:
                        key = 59;
                        break;
                    default:
                        key = 69;
                        break;
                }
                // XOR with the same key is its own inverse, so the same routine maps the text both
                // ways.
                chars[pos] = (char) (chars[pos] ^ key);
            }
            // Interning makes equal results share one pooled String instance.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Setup order matters. The reflective methods and InstantUpdater are set up before the engine
     * exists. The engine is built before handler.attach and setCallback. activeTestIds is assigned
     * before the optional immediate RefreshTask run at the end.
     */
    public ExperimentManager(SnapshotStore snapshotStore, EventQueue queue, SessionLog sessionLog, MetricsStore metricsStore, PropertyStore settings, FeatureFlagStore featureFlags, ExperimentSource source, ParticipationTracker participationTracker,
                             Apptimize.OnExperimentRunListener experimentRunListener,
                             Apptimize.OnTestRunListener testRunListener, Apptimize.OnTestEnrollmentChangedListener enrollmentListener,
                             List<Apptimize.OnExperimentsProcessedListener> processedListeners, ValueLookup attributeProvider, String appName,
                             String applicationKey, String customerUserId,  Map<String, Object> userAttributes,
                             Map<String, Object> userFeatures, StorageProvider storageProviderPrimary, StorageProvider storageProviderSecondary,
                             UpdateQueue updateQueue, FlushHandler handler, Context context, TaskRunner storeOwner, RuntimeConfig runtimeConfig, boolean useVerbose,
                             boolean isSandbox, boolean cacheEnabled, boolean isExperimentSnapshotSaved) {
        // The scheduler factory is kept as userInfo for persistState.
        this.userInfo = storeOwner.getSchedulerFactory();

        // build or obtain subcomponents
        this.snapshotStore = snapshotStore;
        this.eventQueue = queue;
        this.sessionLog = sessionLog;
        this.metricsStore = metricsStore;
        this.settings = settings;
        this.featureFlags = featureFlags;
        this.experimentSource = source;
        this.enrollmentTracker = participationTracker;
        this.attributeProvider = attributeProvider;
        this.appKey = applicationKey;
        this.userId = customerUserId;
        this.networkSync = handler;
        this.context = context;
        this.storeOwner = storeOwner;
        this.experimentRunListener = experimentRunListener;
        // The caller's list is copied into the CopyOnWriteArrayList. A null list leaves the field
        // empty.
        if (processedListeners != null) this.processedListeners.addAll(processedListeners);
        this.testRunListener = testRunListener;
        this.enrollmentListener = enrollmentListener;
        this.verbose = useVerbose;
        this.serverConfig = runtimeConfig;
        this.sandbox = isSandbox;
        this.cacheEnabled = cacheEnabled;

        // initialize async executor
        this.asyncExecutor = new AsyncExecutor(TimerSource.SHARED);

        // Must run before anything can reach invokeExternalTracking. If the lookup fails, the
        // Method fields stay null and that call does nothing.
        loadReflectiveMethods();
        instantUpdater = new InstantUpdater(this);
        instantUpdater.start();

        // A NoSuchMethodException is only logged. reflectiveHook then stays null.
        try {
            reflectiveHook = new HookBuilder(this)
                    .withMethod(strings[58], ExperimentManager.class.getDeclaredMethod("", Integer.class))
                    .build(storeOwner.getLifecycle());
        } catch (NoSuchMethodException e) {
            Logger.errorFallbackThrowable(TAG, strings[56], e);
        }

        // Changes in the experiment source come back into this manager through
        // SourceChangeHandler.
        source.setListener(new SourceChangeHandler(this));

        // Criteria sources are added in a fixed order: runtime config, then the source's own
        // criteria, then the update queue. The list is raw because the three have different types.
        List criteriaSources = new ArrayList<Object>();
        criteriaSources.add(new ConfigCriteriaSource(runtimeConfig));
        criteriaSources.add(source.getCriteriaSource());
        criteriaSources.add(updateQueue);

        // construct the engine
        engine = new ExperimentEngine(snapshotStore, storageProviderPrimary, storageProviderSecondary, criteriaSources,
                this, runtimeConfig, featureFlags, applicationKey, customerUserId, appName, storeOwner, source.getSourceInfo());

        // initialize the handler
        handler.attach(this);

        // update the engine
        engine.setCallback(new EngineCallback(this));

        // mergeValues returns a flag for each prefix. Both merges run before the flags are
        // combined, so the features merge is never skipped by short-circuiting.
        boolean attributes_changed = settings.mergeValues(KeyPrefix.USER_ATTRIBUTES, userAttributes);
        boolean features_changed = settings.mergeValues(KeyPrefix.USER_FEATURES, userFeatures);
        boolean state_cleared = attributes_changed || features_changed;

        if (state_cleared) {
            // One Criterion per enrolled test is built through toCriterion. The list is handed to
            // resetEnrollments together with the enrolled ID set.
            List<Criterion> criteria = new LinkedList<Criterion>();

            for (Long uid : getEnrolledIds()) {
                criteria.add(toCriterion(uid.longValue()));

                if (DebugFlags.enabled) {
                    Task.counter++;
                    break;
                }
            }
            queue.resetEnrollments(getEnrolledIds(), criteria);
        }

        // Created here but run only below or later in runPendingTask. That way it exists whichever
        // path the constructor takes.
        pendingTask = new RefreshTask(this);

        // access the stored snapshot
        ExperimentConfig source_state = snapshotStore.load();

        // A saved snapshot brings back the previous active test IDs. Without one, the set starts
        // empty and is filled by addActiveTestId.
        if (source_state != null) {
            activeTestIds = source_state.getActiveTestIds();
            Logger.infoFallback(TAG, strings[57] + activeTestIds.toString());
        } else {
            activeTestIds = new HashSet<Long>();
        }

        // The refresh runs now if the caller reports that no snapshot was saved, or if none could
        // be loaded. For example, a saved flag of true with a loaded snapshot defers it to
        // runPendingTask.
        if (!isExperimentSnapshotSaved || source_state == null) {
            pendingTask.run();
            pendingTask = null;
        }
    }

    // Runs the pending task unless a snapshot is already available
    public void runPendingTask() {
        // If the engine already has a snapshot, the deferred refresh is dropped without running.
        // Either way pendingTask ends as null, so a second call does nothing.
        if (getSnapshot() != null) {
            pendingTask = null;
            return;
        }

        if (pendingTask != null) {
            pendingTask.run();
        }

        this.pendingTask = null;
    }

    // Generate a set of unenroll notifications due to user ID change
    private void unenrollOnUserChange(ExperimentSnapshot state) {
        if (state == null) return;

        // Every record the old snapshot lists as enrolled gets an unenroll callback with reason
        // CUSTOMER_USER_ID_CHANGED.
        for (EnrollmentRecord o : state.getEnrollmentsFor(state.getEnrolledIds())) {
            notifyUnenrolled(o, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
            if (DebugFlags.enabled) break;
        }
    }

    // Send unenroll events for differences between two snapshots
    void diffStates(ExperimentSnapshot oldSnapshot, ExperimentSnapshot newSnapshot) {
        // The comparison is done by ExperimentSnapshot.processUnenrollments, and
        // UnenrollmentNotifier routes each result back into this manager. setUserIdentifier passes
        // null as the old snapshot.
        ExperimentSnapshot.processUnenrollments(oldSnapshot, newSnapshot, new UnenrollmentNotifier(this));
    }

    // Refresh the config
    final synchronized void scheduleRefresh() {
        // NoOpTask is the completion context, so only CompletionTask's own handling follows the
        // refresh.
        refreshEnrollments(new NoOpTask(this));
    }

    private synchronized void refreshEnrollments(final Task ctx) {
        // Results are read once and given both to engine.refresh and to CompletionTask, so the
        // completion sees the same ResultsV3 that the refresh used.
        ResultsV3 results = metricsStore.getResults();

        engine.refresh(results, activeTestIds, cacheEnabled, buildContext(), new CompletionTask(this, results, ctx));
    }

    // Request an immediate flush when too many results or events are pending
    synchronized void handleUpdate(ResultsV3 outcomes) {
        // Updates the participation tracker and decides whether an immediate flush is needed.
        Logger.debug(TAG, strings[6]);

        ExperimentSnapshot state = getSnapshot();

        // The tracker update is skipped while the engine has no snapshot.
        if (state != null)
            enrollmentTracker.update(state);

        // The comparison is strict. With a threshold of 100, 100 results do not force a flush but
        // 101 do. An event queue over its limit also forces one; otherwise flushing is left to
        // scheduleFlush.
        if (outcomes.getResultCount() > metricsStore.getFlushThreshold() || eventQueue.isOverLimit())
            networkSync.flushNow();
    }

    // Process an event that occurs, running experiments & persisting changes
    synchronized void processEvent(ExperimentSpec source, String event, String group, boolean withValue) {
        if (closed) return;

        // Synchronous form of queueEvent. It passes a null callback to the engine.
        engine.processEvent(source, event, group, withValue, metricsStore.getResults(), activeTestIds, cacheEnabled, buildContext(), null);
    }

   void queueEvent(ExperimentSpec source, String event, String group, boolean withValue) {
       // No closed check and no lock here. The work goes to FetchMetaDataTask on the
       // AsyncExecutor, and the call returns at once.
       asyncExecutor.execute(new FetchMetaDataTask(this, source, event, group, withValue));
   }

    // Like processEvent, but the provided callback is passed along to the engine
    public synchronized void processEventWithCallback(ExperimentSpec source, String event, String group, Task callback) {
        if (closed) return;

        // Uses the engine overload that takes no withValue flag. The callback is forwarded as
        // given.
        engine.processEvent(source, event, group, metricsStore.getResults(), activeTestIds, cacheEnabled, buildContext(), callback);
    }

    public synchronized void processUpdate(ExperimentSpec outcomes) {
        if (closed) return;

        engine.processUpdate(outcomes);
    }

    // Flush all pending events
    public synchronized void flushEvents() {
        if (closed) return;

        // Delegates to the engine, not to networkSync. Uploading happens in sendPendingEvents.
        engine.flush();
    }

    // Push an update into the various states
    synchronized void applyUpdate(boolean active, ResultsV3 results) {
        // refresh the event queue with the latest permitted types
        allowedTypes = serverConfig.getOptions().getAllowedTypes();
        // Setting allowedTypes here also turns on the type filtering in track and
        // stripUnknownKeys, which treat null as "not known yet".
        eventQueue.setAllowedTypes(allowedTypes);

        // Clearing this set lets unenrollVariant and removeEnrollment handle each test ID again
        // after every update.
        pendingEnrollments.clear();
        List<Criterion> queue = new LinkedList<Criterion>();

        // construct the pending queue from the current enrollments
        for (Long uid : getEnrolledIds()) {
            queue.add(toCriterion(uid.longValue()));

            if (DebugFlags.enabled) break;
        }

        // An active update registers enrollments with version -1. Otherwise it uses the current
        // config's model version, so getCurrentSnapshot must be non-null on that path.
        if (active) {
            eventQueue.setEnrollments(-1, getEnrolledIds(), queue);
        }
        if (!active || DebugFlags.enabled) {
            int file_ver = getCurrentSnapshot().getModel().getVersion();
            eventQueue.setEnrollments(file_ver, getEnrolledIds(), queue);
        }

        enrollmentTracker.update(getSnapshot());

        // fold the results into the permanent store
        metricsStore.merge(results.getStart(), results.getEnd());

        Map<String, Object> attributes = null;
        try {
            // A RuntimeException from the provider is logged and replaced by an empty map, so the
            // rest of the update still runs.
            attributes = attributeProvider.getValues();
        } catch (RuntimeException r) {
            Logger.errorThrowable(TAG, strings[23], r);
            attributes = new HashMap<String, Object>();
        }

        // If the provided attributes changed, enrollments are reset using the same criteria list
        // built above.
        boolean state_cleared = settings.mergeValues(KeyPrefix.PROVIDED_ATTRIBUTES, attributes);
        if (state_cleared) {
            eventQueue.resetEnrollments(getEnrolledIds(), queue);
        }

        // The flush is scheduled before any listener hears of the update. notifyListeners posts to
        // the background executor, and notifyProcessed posts to the main thread.
        networkSync.scheduleFlush();
        notifyListeners();
        notifyProcessed();
    }

    // Notify listeners on the background executor
    final synchronized void notifyListeners() {
        // The lock is held only while the runnable is submitted, not while it runs.
        TimerSource.BACKGROUND.submit(new ListenerNotifyRunnable(this));
    }

    // Notify processed listeners
    final void notifyProcessed() {
        final List<Apptimize.OnExperimentsProcessedListener> listeners;
        // Both caches are cleared so that the next getTestInfos or getInstantUpdates call rebuilds
        // from the new state. The listener list is copied, so add or remove calls made after this
        // point do not change this dispatch.
        synchronized (this) {
            Logger.verbose(TAG, strings[44]);
            testInfoCache = null;
            instantUpdateCache = null;
            listeners = new LinkedList<Apptimize.OnExperimentsProcessedListener>(processedListeners);
        }

        AppUtils.runOnMainThread(new ProcessedNotifyRunnable(this, listeners));
    }

    void notifyUnenrolled(final EnrollmentRecord qs, final Apptimize.UnenrollmentReason reason) {
        final Apptimize.OnTestEnrollmentChangedListener runListener;
        // The caches are cleared even when no listener is set. Test info is built only if a
        // listener exists, and the callback is posted to the main thread.
        synchronized (this) {
            Logger.verbose(TAG, strings[34]);
            testInfoCache = null;
            instantUpdateCache = null;

            runListener = this.enrollmentListener;
        }

        if (null != runListener) {
            final ApptimizeTestInfo atti = buildTestInfo(qs);
            AppUtils.runOnMainThread(new UnenrollNotifyRunnable(this, runListener, atti, reason));
        }
    }

    void notifyEnrolled(final EnrollmentRecord qs) {
        final Apptimize.OnTestEnrollmentChangedListener runListener;
        // Same pattern as notifyUnenrolled, but it posts an EnrollmentNotifyTask with no reason.
        synchronized (this) {
            Logger.verbose(TAG, strings[51]);
            testInfoCache = null;
            instantUpdateCache = null;

            runListener = this.enrollmentListener;
        }

        if (null != runListener) {
            final ApptimizeTestInfo atti = buildTestInfo(qs);
            AppUtils.runOnMainThread(new EnrollmentNotifyTask(this, runListener, atti));
        }
    }

    // Return a criteria context for the current state
    final synchronized EvalContext buildContext() {
        // The version is 0 before the engine has a config, and the config model's version
        // afterwards.
        int snapshot_number = 0;

        if (getCurrentSnapshot() != null) {
            snapshot_number = getCurrentSnapshot().getModel().getVersion();
        }

        // The maps come from the getters at the end of the class. Several of them wrap the store's
        // data as unmodifiable views rather than copies.
        return new EvalContext(attributeProvider, getSettingsMap(), getServerSettings(), getFeatureFlags(),
                getSessionEntries(), getSourceGroups(), serverConfig.getOptions(), snapshot_number);
    }

    // Add an ID to the active IDs set and refresh
    public synchronized void addActiveTestId(Long uid) {
        // Adding an ID that is already present changes nothing in the set but still triggers a
        // refresh and a persist.
        if (closed) return;

        activeTestIds.add(uid);
        scheduleRefresh();
        persistActive();
    }

    // Remove an ID from the active IDs set and refresh
    public synchronized void removeActiveTestId(Long uid) {
        if (closed) return;

        // Removing an ID that is absent still triggers a refresh and a persist.
        activeTestIds.remove(uid);
        scheduleRefresh();
        persistActive();
    }

    // Clear the active ID set
    public synchronized void clearActiveTests() {
        if (closed) return;

        // An already empty set is still refreshed and persisted.
        activeTestIds.clear();
        scheduleRefresh();
        persistActive();
    }

    public synchronized void addExperimentListener(Notifiable n) {
        experimentListeners.add(n);
    }

    public synchronized void addEventListener(TrackingListener n) {
        eventListeners.add(n);
    }

    // Store the active test IDs with the saved snapshot
    public synchronized void persistActive() {
        // The stored config is reloaded, and a copy carrying the current IDs is saved.
        if (closed) return;

        ExperimentConfig snapshot = snapshotStore.load();
        // Without a saved config, an error is logged and the IDs live only in memory until a later
        // persist succeeds.
        if (snapshot == null) {
            Logger.error(TAG, strings[59]);
            return;
        }
        snapshot = snapshot.withActiveTestIds(activeTestIds);
        snapshotStore.save(snapshot);
    }

    // Store the current user info with the saved snapshot
    public synchronized void persistState() {
        if (closed) return;

        // Like persistActive, but it stores the user IDs from userInfo instead of the test IDs.
        ExperimentConfig snapshot = snapshotStore.load();
        if (snapshot == null) {
            Logger.error(TAG, strings[21]);
            return;
        }
        snapshot = snapshot.withUserInfo(userInfo.getPrimaryId(), userInfo.getSecondaryId());
        snapshotStore.save(snapshot);
    }

    public synchronized Long getStoredId() {
        ExperimentConfig snapshot = snapshotStore.load();

        // Null when no config has been saved.
        if (snapshot != null) return snapshot.getStoredId();
        return null;
    }

    // Alter the reference counting
    private void updateDepth(Integer delta) {
        Logger.debugLocal(TAG, strings[46] + delta);

        // With a non-automatic lifecycle, the delta is forwarded through reflectiveHook and the
        // local count is left alone.
        if (!storeOwner.getLifecycle().isAutomatic()) {
            reflectiveHook.invoke(strings[48], delta);
            if (!DebugFlags.enabled) return;
        }

        // For example, deltas of +1, +1, -1 and -1 bring refCount back to 0, and only then does
        // engine.applyPending run; any nonzero total returns before it.
        refCount += delta.intValue();
        Logger.debugLocal(TAG, strings[47] + refCount);

        if (refCount != 0) return;

        synchronized (this) {
            // apply any updates
            engine.applyPending();
        }

    }

    // Register for notifications from the reference counter
    public void registerHook(ReferenceCounter counter) {
        // DepthChangeHandler passes the counter's changes to this manager.
        counter.addListener(new DepthChangeHandler(this));
    }

    // Queue a list of tainted records to refresh
    public void queueRecords(List<TaintedRecord> tainted) {
        if (closed) return;

        // Not synchronized here; the records go straight to the event queue.
        eventQueue.addRecords(tainted);
    }

    // Remove a list of records from the pending queue
    public void removeRecords(List<TaintedRecord> zapped) {
        if (closed) return;

        eventQueue.removeRecords(zapped);
    }

    // Lookup a variant value for the supplied name
    public Variant getVariable(String key) {
        if (closed) return null;

        // The test ID comes only from getVariantIds. The variant is looked up first among the
        // snapshot's variants and then among its named variants.
        Long uid = null;
        Variant retval = null;

        try {
            synchronized (this) {
                ExperimentSnapshot state = getSnapshot();
                if (state != null) {
                    uid = (Long) state.getVariantIds().get(key);
                    retval = (Variant) state.getVariants().get(key);

                    if (retval == null) {
                        retval = (Variant) state.getNamedVariants().get(key);
                        if (retval != null) {
                            // A PlaceholderVariant found by name is logged and returned as it is.
                            if (retval instanceof PlaceholderVariant) {
                                Logger.debugFallback(TAG, strings[61] + ConfigFlags.format(key) + strings[63]);
                                if (!DebugFlags.enabled) return retval;
                            }
                            Logger.debugFallback(TAG, strings[60] + ConfigFlags.format(key) + strings[62]);
                        }
                    }

                    return retval;
                }

                return null;
            }
        } finally {
            // Runs after the synchronized block has exited, including on the returns inside it.
            // Event listeners therefore hear of the test without the lock held, and only when the
            // key had a test ID.
            if (uid != null) {
                notifyEnrollmentRemoved(uid.longValue());
            }
        }
    }

    private void notifyEnrollmentRemoved(long uid) {
        // Forwards the ID to the event listeners' onTestTouched method. getVariable and
        // removeEnrollment call this from finally blocks.
        for (TrackingListener listener : eventListeners) {
            listener.onTestTouched(uid);
            if (DebugFlags.enabled) break;
        }
    }

    // Notify event to listeners
    private void notifyEvent(String event, FeatureType type, Map<String, Object> values) {
        // Called from track and trackEvent outside the lock, so listener code can run concurrently
        // with other calls into this manager.
        for (TrackingListener listener : eventListeners) {
            listener.onEvent(event, type, values);
            if (DebugFlags.enabled) break;
        }
    }

    // Notify the run listeners that an experiment has run
    private void notifyRunListeners(Long uid, boolean was_running) {
        // The listeners, the record and the test info are collected under the lock. The log line
        // and the main-thread callbacks happen after it is released.
        final Apptimize.OnExperimentRunListener experimentListener;
        final Apptimize.OnTestRunListener testListener;
        EnrollmentRecord enrollmentRecord = null;
        ApptimizeTestInfo testInfo = null;

        synchronized (this) {
            ExperimentSnapshot state = getSnapshot();
            // Nothing is reported while there is no snapshot.
            if (state == null) return;

            experimentListener = this.experimentRunListener;
            testListener = this.testRunListener;

            BaseModel data = state.getConfig().getModel();
            // With a model other than ExperimentSpec, the record and the info stay null, so
            // neither listener is called.
            if (data instanceof ExperimentSpec) {
                ExperimentSpec store = (ExperimentSpec) data;
                enrollmentRecord = store.findById(uid.longValue());
                testInfo = buildTestInfo(enrollmentRecord);

                // Only a test that has started running reports to the reflected tracking methods
                // and refreshes the instant updates.
                if (was_running) {
                    invokeExternalTracking(enrollmentRecord);

                    // Both Boolean variants of the key are passed, so InstantUpdater gets both
                    // entries for this test.
                    Set inst_updates = new HashSet();
                    inst_updates.add(InstantUpdater.key(testInfo, Boolean.valueOf(false)));
                    inst_updates.add(InstantUpdater.key(testInfo, Boolean.valueOf(true)));

                    instantUpdater.apply(inst_updates);
                }

                if (DebugFlags.enabled) {
                    enrollmentRecord = null;
                    testInfo = null;
                }
            }
        }

        // Outside of the synchronized block, dispatch listener calls
        if (enrollmentRecord != null) {
            EventLogger.logMessageWithTrace(strings[26] + was_running + strings[25] + (experimentListener != null ? strings[24] : strings[27]) + " " + enrollmentRecord.getTestId() + "" + enrollmentRecord.getTestName() + "" + enrollmentRecord.getVariantName());
            if (experimentListener != null) {
                AppUtils.runOnMainThread(new ExperimentRunNotifyTask(this, experimentListener, enrollmentRecord, was_running));
            }
        }

        // The test run listener is called only when both the test info and the listener exist.
        if (testInfo == null || testListener == null) return;

        AppUtils.runOnMainThread(new TestRunNotifyTask(this, testListener, testInfo, was_running));
    }

    // Record participation in the test behind the named variable
    public synchronized void unenrollVariant(String name) {
        if (closed) return;

        Logger.verbose(TAG, strings[4]);

        // The caches are cleared before any early return, so even a call that changes nothing
        // forces the getters to rebuild.
        testInfoCache = null;
        instantUpdateCache = null;

        final ExperimentSnapshot snapshot = getSnapshot();
        if (snapshot == null) return;

        // The name must map to a test ID, that ID must have a record, and the name must still be a
        // current variant. If any check fails, the method returns without recording anything.
        Long uid = (Long) snapshot.getVariantIds().get(name);
        if (uid == null) return;

        EnrollmentRecord enrollmentRecord = getEnrollmentRecord(uid.longValue());
        if (enrollmentRecord == null) return;

        if (!snapshot.getVariants().containsKey(name)) return;

        // markParticipated runs before the duplicate check. The tracker is therefore updated even
        // for an ID already handled since the last applyUpdate.
        boolean was_running = enrollmentTracker.markParticipated(uid.longValue(), enrollmentRecord.getPhase());
        // Set.add returns false for an ID that is already present. The steps below run at most
        // once per ID between applyUpdate calls, and this set is shared with removeEnrollment.
        if (!pendingEnrollments.add(uid)) return;

        if (EventLogger.enabled) {
            EventLogger.logMessageWithTrace(strings[5] + uid + "" + enrollmentRecord.getTestName() + "" + enrollmentRecord.getVariantName());
        }

        // delete any metrics collected for this ID
        metricsStore.clearTest(uid.longValue());

        // The criterion goes on the event queue so the participation reaches the server with the
        // next flush.
        eventQueue.addCriterion(toCriterion(uid.longValue()));

        // notifyRunListeners takes this monitor again. Java monitors are reentrant, so this does
        // not block.
        notifyRunListeners(uid, was_running);
        cacheEnrollmentKeys(uid.longValue());

        networkSync.scheduleFlush();
    }

    /*
     * Get an enrollment record for the given experiment id from the engine's config if present,
     * or from the current snapshot's config if not.
     *
     * @param uid Test to look up
     * @return EnrollmentRecord for the item, or null if not found
     */
    private EnrollmentRecord getEnrollmentRecord(long uid) {
        // The engine's config is preferred. The current snapshot's config is used only when the
        // engine has none.
        ExperimentConfig snapshot = engine.getConfig();
        if (snapshot == null) {
            snapshot = getSnapshot().getConfig();
            if (snapshot == null) return null;
        }

        BaseModel data = snapshot.getModel();
        // A model that is not an ExperimentSpec has no records, so the result is null.
        if (!(data instanceof ExperimentSpec)) return null;

        return ((ExperimentSpec) data).findById(uid);
    }

    Criterion toCriterion(long uid) {
        final EnrollmentRecord record = getEnrollmentRecord(uid);
        if (record == null) {
            // Unknown IDs still produce a Criterion, with -1 for variant and phase. For example,
            // ID 42 with no record gives (42, -1, -1).
            return new Criterion(uid, -1L, -1L);
        }

        return new Criterion(record.getTestId(), record.getVariantId(), record.getPhase());
    }

    /*
     * Store the enrollment phase under both keys of the enrollment, unless both are already stored
     * @param uid Test ID to look for & cache keys from
     */
    private void cacheEnrollmentKeys(long uid) {
        EnrollmentRecord enrollmentRecord = getEnrollmentRecord(uid);
        if (enrollmentRecord == null) return;

        // A phase of -1, the same value toCriterion uses for unknown records, is never stored.
        if (enrollmentRecord.getPhase() == -1) return;

        // a_key combines the test ID with the variant ID, and v_key the alternate ID with the
        // variant ID. buildTestInfo reads the marker back using the a_key form.
        String a_key = "" + uid + "" + enrollmentRecord.getVariantId();
        String v_key = "" + enrollmentRecord.getAlternateId() + "" + enrollmentRecord.getVariantId();

        // Both keys are written only if at least one is missing. If just one is missing, both are
        // rewritten with the same phase.
        if (settings.getForPrefix(KeyPrefix.ENROLLMENT_MARKERS, a_key) != null &&
                settings.getForPrefix(KeyPrefix.ENROLLMENT_MARKERS, v_key) != null) {
            Logger.verboseFallback(TAG, strings[11]);
            return;
        }

        Logger.verboseFallback(TAG, strings[13] + a_key + strings[12] + v_key + strings[14] + String.valueOf(enrollmentRecord.getPhase()));
        // putSetting goes through updateSettings, which skips notifyState for ENROLLMENT_MARKERS,
        // so these writes do not start another refresh.
        putSetting(KeyPrefix.ENROLLMENT_MARKERS, a_key, new Integer(enrollmentRecord.getPhase()));
        putSetting(KeyPrefix.ENROLLMENT_MARKERS, v_key, new Integer(enrollmentRecord.getPhase()));

        if (DebugFlags.enabled) Logger.verboseFallback(TAG, strings[11]);
    }

    /**
     * Handle participation for a test ID. Event listeners are notified about the ID
     * once it has been handled.
     * @param uid Test ID
     */
    public void removeEnrollment(final long uid) {
        // Unlike the other early returns, a closed manager still leaves a trace entry.
        if (this.closed) {
            DebugTrace.trace(strings[20] + uid);
            return;
        }

        DebugTrace.trace(strings[16] + uid);

        synchronized (this) {
            // The claim and the work happen in two separate synchronized blocks. Claiming in the
            // first means a duplicate call returns here, without the listener notification that
            // the finally below gives a successful claim.
            if (!pendingEnrollments.add(uid)) {
                DebugTrace.trace(strings[19], Long.valueOf(uid));
                if (getEnrolledIds().contains(uid)) {
                    DebugTrace.trace(strings[17], Long.valueOf(uid));
                }
                return;
            }
        }

        try {
            synchronized (this) {
                // delete any metrics collected for this ID
                metricsStore.clearTest(uid);
                // Only enrolled IDs get a criterion, run notification and cached keys. Metrics are
                // cleared and a flush is scheduled regardless.
                if (getEnrolledIds().contains(uid)) {
                    DebugTrace.trace(strings[18], Long.valueOf(uid));
                    eventQueue.addCriterion(toCriterion(uid));

                    EnrollmentRecord qs = getEnrollmentRecord(uid);
                    boolean was_running = false;
                    // With no record, was_running stays false and the tracker is left unchanged.
                    if (qs != null)
                        was_running = enrollmentTracker.markParticipated(uid, qs.getPhase());

                    notifyRunListeners(Long.valueOf(uid), was_running);
                    cacheEnrollmentKeys(uid);
                }

                networkSync.scheduleFlush();
            }
        } finally {
            // Reached whether or not the work above throws, so listeners always hear about a
            // claimed ID.
            notifyEnrollmentRemoved(uid);
        }
    }

    // Record a metric to the store
    public void recordMetric(String metric, double value) {
        if (closed) return;

        synchronized (this) {
            // addValue accumulates, unlike recordValue's setValue. The same value is also sent to
            // the queue and to listeners in a one-entry params map.
            metricsStore.addValue(metric, value);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put(strings[15], value);
            eventQueue.addEvent(metric, FeatureType.CUSTOM, params);

            notifyEvent(metric, FeatureType.CUSTOM, params);

            networkSync.scheduleFlush();
        }
    }

    // Record an event for a user
    public void recordEvent(String metric) {
        if (closed) return;

        synchronized (this) {
            // Counted as an increment of 1.0, with an empty params map.
            metricsStore.addValue(metric, 1.0);
            Map<String, Object> params = new HashMap<String, Object>();
            eventQueue.addEvent(metric, FeatureType.CUSTOM, params);

            notifyEvent(metric, FeatureType.CUSTOM, params);
            networkSync.scheduleFlush();
        }
    }

    // Record a value for a user
    public void recordValue(String metric, double value) {
        if (closed) return;

        synchronized (this) {
            // setValue replaces the stored value instead of adding to it.
            metricsStore.setValue(metric, value);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put(strings[45], value);
            eventQueue.addEvent(metric, FeatureType.CUSTOM, params);

            notifyEvent(metric, FeatureType.CUSTOM, params);
            networkSync.scheduleFlush();
        }
    }

    // Record a group of parameters to the event queue
    public void recordParams(String metric, Map<String, Object> values) {
        if (closed) return;

        synchronized (this) {
            // Only queued. No metric is counted and no event listener is called.
            eventQueue.addParams(metric, values);
            networkSync.scheduleFlush();
        }
    }

    // Notify listeners, then record the event as a metric
    public void trackEvent(String metric) {
        if (closed) return;

        HashMap<String, Object> params = new HashMap<String, Object>();
        // Listeners hear the event before it is stored and outside the lock.
        notifyEvent(metric, FeatureType.CUSTOM, params);

        synchronized (this) {
            metricsStore.addValue(metric, 1.0);
            eventQueue.addEvent(metric, FeatureType.CUSTOM, params);
            networkSync.scheduleFlush();
        }
    }

    // Track an event
    public void track(String metric, FeatureType feature, Map<String, Object> params) {
        if (closed) return;

        if (EventLogger.enabled) {
            // The log line is written before the null check, so a null metric is still logged.
            EventLogger.logMessageWithTrace(strings[3] + feature + strings[2] + (metric == null ? strings[1] : metric) + "");
        }

        if (metric == null) throw new NullPointerException(strings[0]);

        // drop events whose type is not permitted
        if (allowedTypes == null) {
            // Until applyUpdate sets allowedTypes, the queue is asked to refresh its types and the
            // event is kept. After that, events of types outside the set are dropped before any
            // listener hears of them.
            eventQueue.refreshTypes();
        } else if (!allowedTypes.contains(feature)) {
            return;
        }

        notifyEvent(metric, feature, params);

        synchronized (this) {
            // SYSTEM and INTERNAL events reach the queue but add no metric. Other types count 1.0
            // under the feature's V3 prefix followed by the name from buildEventName.
            if ((feature != FeatureType.SYSTEM) &&
                    (feature != FeatureType.INTERNAL))
                metricsStore.addValue(feature.getV3Prefix() + buildEventName(metric, feature, params), 1.0);

            eventQueue.addEvent(metric, feature, params);
            networkSync.scheduleFlush();
        }
    }

    private static String buildEventName(String name, FeatureType type, Map<String, Object> values) {
        // Only VIEW and SCREEN events get a composed name; other types keep the raw name.
        if (!(type == FeatureType.VIEW || type == FeatureType.SCREEN)) {
            // return the raw event name for other types
            return name;
        }

        // The name is built from up to three values read from params. A separator from the table
        // is inserted only when text already precedes the next value.
        String retvals = "";

        if (values.containsKey(strings[73])) {
            retvals += values.get(strings[74]);
        }

        // The second part depends on which of two table values a params entry equals; at most one
        // branch adds text.
        if (strings[72].equals(values.get(strings[77]))) {
            if (values.containsKey(strings[70])) {
                if (retvals.length() > 0) {
                    retvals += strings[71];
                }
                retvals += values.get(strings[69]);
            }
        } else if (strings[65].equals(values.get(strings[75]))) {
            if (values.containsKey(strings[79])) {
                if (retvals.length() > 0) {
                    retvals += strings[68];
                }

                retvals += values.get(strings[66]);
            }
        }

        // When the last key is absent, the parts collected so far are returned as they are.
        if (!values.containsKey(strings[78])) {
            return retvals;
        }

        if (retvals.length() > 0) {
            return retvals + strings[67] + values.get(strings[76]) + "";
        }

        return retvals + values.get(strings[64]);
    }

    //Send whatever events are pending in the queue
    public void sendPendingEvents() {
        if (closed) return;

        ExperimentConfig snapshot;
        ResultsV3 results;
        Map headers;
        Map<String, Object> params;
        long threshold;
        List<JSONObject> events;
        List userMap;

        // The config, results, settings copy, threshold and events are captured in one locked
        // block, so they describe the same moment. The upload then runs without the lock.
        synchronized (this) {
            snapshot = engine.getConfig();
            if (snapshot == null) {
                Logger.info(TAG, strings[42]);
                return;
            }

            // capture these together so that nothing changes in between
            results = metricsStore.getResults();
            params = new HashMap<String, Object>(settings.getReadOnlyMap()); // a copy: the store's view is live
            // headers and params refer to the same copied map.
            headers = params;
            threshold = metricsStore.getFlushThreshold();
            events = eventQueue.getPendingEvents();
            // Properties of types that are not allowed are removed from the captured events before
            // upload.
            stripUnknownKeys(events);

            userMap = snapshot.getModel().getUploadUrls();
            // Without upload URLs, nothing is sent and nothing is removed.
            if (userMap == null || userMap.size() == 0) {
                Logger.info(TAG, strings[41]);
                return;
            }

        }

        HttpURLConnection status = networkSync.upload(userMap, snapshot, results, headers, params, threshold, events, getSnapshot());

        // Results and events are removed only when upload returns a connection. A null return
        // leaves them to be sent again later.
        if (status != null) {
            metricsStore.removeResults(results);
            // remove the matching items
            eventQueue.acknowledge(events, status);
        }
    }

    // Remove properties whose type prefix is not permitted
    protected void stripUnknownKeys(List<JSONObject> events) {
        // Events are edited in place. Each custom property is classified by the first character of
        // its key through DebugFlags.typesByPrefix.
        for (JSONObject event : events) {
            final JSONObject customProperties = event.optJSONObject(strings[43]);
            if (customProperties != null) {
                for (Iterator<String> iter = customProperties.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    key = key.length() == 0 ? key : key.substring(0, 1);
                    final FeatureType type = DebugFlags.typesByPrefix.get(key);
                    // A key is removed only if its prefix maps to a type, the allowed set is
                    // known, and that type is not in it. Empty keys and unmapped prefixes are
                    // kept.
                    if (type != null && allowedTypes != null && !allowedTypes.contains(type)) {
                        // Removal goes through the iterator, so the key set can change during the
                        // walk.
                        iter.remove();
                    }

                    if (DebugFlags.enabled) break;
                }
            }
            if (DebugFlags.enabled) break;
        }
    }

    // Shut down the manager and its subcomponents
    public synchronized void shutdown() {
        // closed is set first, so other threads start returning early before the subcomponents are
        // closed.
        closed = true;

        eventQueue.close();
        metricsStore.close();
        networkSync.shutdown();
    }

    // Returns the list of currently active tests, or an empty list
    public synchronized List<Enrollment> getActiveTests() {
        // A closed manager or a missing snapshot gives a new empty, modifiable list rather than
        // null.
        if (closed) return new ArrayList<Enrollment>();

        ExperimentSnapshot state = engine.getSnapshot();
        if (state == null) return new ArrayList<Enrollment>();
        return state.getEnrollments();
    }

    public synchronized ExperimentConfig getCurrentSnapshot() {
        return this.engine.getConfig();
    }

    public synchronized void setUserAttributes(Map<String, Object> props) {
        updateSettings(KeyPrefix.USER_ATTRIBUTES, props);
    }

    public synchronized Object getSetting(KeyPrefix prefix, String key) {
        return settings.getForPrefix(prefix, key);
    }

    public synchronized void putSetting(KeyPrefix prefix, String key, Object value) {
        // SingleSettingMap wraps one key and value so that the single write goes through the same
        // merge-and-refresh path as a batch.
        updateSettings(prefix, new SingleSettingMap(this, key, value));
    }

    public synchronized void updateSettings(KeyPrefix prefix, Map<String, Object> values) {
        if (closed) return;

        boolean keys_updated = settings.mergeValues(prefix, values);
        // A refresh follows only when the merge reports a change and the prefix is not
        // ENROLLMENT_MARKERS. Writes from cacheEnrollmentKeys therefore never re-evaluate
        // enrollments.
        if (!(keys_updated && prefix != KeyPrefix.ENROLLMENT_MARKERS)) return;

        // re-evaluate enrollments with the changed settings
        notifyState(strings[80]);
    }

    // Delete a setting
    public synchronized void deleteSetting(KeyPrefix prefix) {
        // Wrapped as a one-element list so the prefix follows the same path as deleteSettings.
        deleteSettings(Arrays.asList(new KeyPrefix[]{prefix}));
    }

    // Delete a list of settings
    public synchronized void deleteSettings(List<KeyPrefix> prefixes) {
        if (closed) return;

        for (KeyPrefix pfx : prefixes) {
            settings.removeForPrefix(pfx);
            if (DebugFlags.enabled) break;
        }

        // notifyState runs even when nothing was stored under the prefixes, and even for an empty
        // list.
        notifyState(strings[22]);
    }

    // Refresh enrollments after a settings change
    private synchronized void notifyState(final String key) {
        // Re-evaluation needs an engine config whose model is an ExperimentSpec; otherwise this
        // call does nothing.
        final ExperimentConfig snapshot = engine.getConfig();
        if (snapshot == null) return;

        BaseModel cfg = snapshot.getModel();
        if (!(cfg instanceof ExperimentSpec)) return;

        // The key is handed to the DebugLogTask that runs when the refresh completes.
        refreshEnrollments(new DebugLogTask(this, key));
    }

    // Look up the static methods used by invokeExternalTracking
    private synchronized void loadReflectiveMethods() {
        try {
            // If the class is found but the second lookup fails, trackEventMethod stays set while
            // setParticipationMethod stays null. invokeExternalTracking needs both.
            Class<?> trackingClass = Class.forName(strings[35]);
            trackEventMethod = trackingClass.getDeclaredMethod(strings[36], String.class, Map.class);
            setParticipationMethod = trackingClass.getDeclaredMethod(strings[37], String.class, String[].class);
            Logger.infoFallback(TAG, strings[39]);
        } catch (ClassNotFoundException e) {
            Logger.infoFallback(TAG, strings[40]);
        } catch (NoSuchMethodException e) {
            Logger.errorFallback(TAG, strings[38]);
        }
    }

    /**
     * Report the enrollment and the user's participated tests through the reflected methods.
     */
    public synchronized void invokeExternalTracking(EnrollmentRecord qs) {
        // Runs only in sandbox mode, and only when both reflected methods were found.
        if (trackEventMethod == null || setParticipationMethod == null || !sandbox) return;

        try {
            String event = strings[33];
            String exp_name = qs.getTestName();
            String exp_var = qs.getVariantName();
            Map<String, String> experiment_map = new HashMap<String, String>();
            experiment_map.put(strings[31], qs.getTestName());
            experiment_map.put(strings[32], qs.getVariantName());
            experiment_map.put(strings[30], exp_name + "" + exp_var);
            // Both methods are invoked as static methods, so the target object is null.
            trackEventMethod.invoke(null, event, experiment_map);

            // collect the tests the user has participated in
            Map<String, ApptimizeTestInfo> apptimize_test_info_map = getTestInfos();
            ArrayList<String> experiments = new ArrayList<String>();
            for (String test_name : apptimize_test_info_map.keySet()) {
                ApptimizeTestInfo test_info = apptimize_test_info_map.get(test_name);
                if (test_info.userHasParticipated())
                    experiments.add(test_info.getTestName() + "" + test_info.getEnrolledVariantName());
                if (DebugFlags.enabled) break;
            }

            // Sends the combined name of each participated test, or an empty array when there are
            // none.
            setParticipationMethod.invoke(null, event, experiments.toArray(new String[experiments.size()]));
        } catch (IllegalAccessException e) {
            Logger.errorFallback(TAG, strings[28]);
        } catch (InvocationTargetException e) {
            Logger.errorFallback(TAG, strings[29]);
        }

    }

    // Builds an Apptimize test info data struct from an enrollment record
    private ApptimizeTestInfo buildTestInfo(EnrollmentRecord qs) {
        Long test_id = qs.getTestId();

        Date created_date = null;
        // Each date is null when its source timestamp is missing.
        if (qs.getStartTimestamp() != null) {
            created_date = AppUtils.toDate(qs.getStartTimestamp());
        }

        Map pt = enrollmentTracker.getParticipationTimes();
        Date user_participated_date = null;
        if (pt.containsKey(test_id)) {
            user_participated_date = AppUtils.toDate((Long) pt.get(test_id));
        }
        String fingerprint = "" + test_id + "" + qs.getVariantId();
        // The marker integer uses the same key form as a_key in cacheEnrollmentKeys. It defaults
        // to 0 when no marker has been stored.
        Integer ds = (Integer) settings.getForPrefix(KeyPrefix.ENROLLMENT_MARKERS, fingerprint);
        if (ds == null) ds = 0;
        return new ApptimizeTestInfo(
                qs.getTestName(), qs.getAlternateId(), qs.getDescription(), qs.getVariantName(),
                test_id, created_date, user_participated_date, enrollmentTracker.hasParticipated(test_id.longValue()),
                qs.getVariantId(), qs.getPhase(), ds,
                getCurrentUserId(), getUserId());
    }

    /** Returns data about all currently enrolled Apptimize tests for this user.
     * @return A map of test names to ApptimizeTestInfo.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        // The cache stays valid until a notify method or unenrollVariant sets it to null.
        if (testInfoCache != null) {
            Logger.verbose(TAG, strings[10]);
            return testInfoCache;
        }

        final Map<String, ApptimizeTestInfo> retval = new HashMap<String, ApptimizeTestInfo>();

        final ExperimentConfig cfg = engine.getConfig();
        // Empty results for a missing config or model are returned without being cached, so the
        // next call tries again.
        if (cfg == null) return Collections.unmodifiableMap(retval);

        final BaseModel data = cfg.getModel();
        if (!(data instanceof ExperimentSpec))
            return Collections.unmodifiableMap(retval);

        final ExperimentSpec store = (ExperimentSpec) data;
        for (Long uid : getEnrolledIds()) {
            EnrollmentRecord qs = store.findById(uid.longValue());

            // Enrolled IDs that are missing from the spec are logged and skipped.
            if (qs == null) {
                Logger.errorFallback(TAG, strings[9] + uid + strings[8]);
                if (!DebugFlags.enabled) continue;
            }

            final ApptimizeTestInfo atti = buildTestInfo(qs);
            // Entries are keyed by test name. If two enrolled tests share a name, only the last
            // one kept survives.
            retval.put(qs.getTestName(), atti);

            if (DebugFlags.enabled) break;
        }

        Logger.verbose(TAG, strings[7]);
        // The unmodifiable map is both cached and returned, so callers cannot change the cache.
        testInfoCache = Collections.unmodifiableMap(retval);
        return testInfoCache;
    }

    /** Returns information about the app's Instant Updates and Winners.
     * @return Map of names to data structures containing information about the instant updates and winners
     */
    public synchronized Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdates() {
        if (this.instantUpdateCache != null) {
            Logger.verbose(TAG, strings[49]);
            return this.instantUpdateCache;
        }

        final Map<String, ApptimizeInstantUpdateOrWinnerInfo> retval = new HashMap<String, ApptimizeInstantUpdateOrWinnerInfo>();

        final ExperimentConfig snapshot = engine.getConfig();
        if (snapshot == null) return Collections.unmodifiableMap(retval);

        final ExperimentSnapshot state = engine.getSnapshot();
        if (state == null) return Collections.unmodifiableMap(retval);

        BaseModel data = snapshot.getModel();
        if (!(data instanceof ExperimentSpec)) return Collections.unmodifiableMap(retval);
        ExperimentSpec store = (ExperimentSpec) data;

        Collection variants = state.getNamedVariants().values();
        List activeTests = state.getEnrollments();

        // Each group yields at most one entry, keyed by its name, from the first item that is a
        // current named variant or a Goal whose target is among the enrollments. Groups with no
        // such item are left out.
        for (ConfigGroup def : store.getEvents()) {
            List<ConfigFlags> defs = def.getItems();
            if (defs == null && !DebugFlags.enabled) continue;

            // the first running Variant or active Goal of the group is reported
            for (ConfigFlags item : defs) {
                if (!((item instanceof Variant && variants.contains(item)) ||
                        (item instanceof Goal && activeTests.contains(((Goal) item).getTarget())))) {
                    if (!DebugFlags.enabled) continue;
                    break;
                }

                final String def_name = def.getName();
                final InfoType winner_type;

                // The group's isInstantUpdate flag alone chooses INSTANT_UPDATE; otherwise the
                // type is WINNER.
                if (def.isInstantUpdate()) {
                    winner_type = InfoType.INSTANT_UPDATE;
                } else {
                    winner_type = InfoType.WINNER;
                }

                // The instant-update ID and name are filled only when that flag is set, and the
                // winner ID and name only when isWinner is set; the other pair stays null.
                final ApptimizeInstantUpdateOrWinnerInfo iui = new ApptimizeInstantUpdateOrWinnerInfo(
                        winner_type,
                        def.isInstantUpdate().booleanValue() ? def.getInstantUpdateId() : null,
                        def.isInstantUpdate().booleanValue() ? def.getName() : null,
                        def.isWinner().booleanValue() ? def.getWinnerId() : null,
                        def.isWinner().booleanValue() ? def.getName() : null,
                        def.getCreatedAt(),
                        def.getUpdatedAt(),
                        getCurrentUserId(),
                        getUserId()
                );

                retval.put(def_name, iui);
                // Only the first matching item in a group counts.
                break;
            }
            if (DebugFlags.enabled) break;
        }

        Logger.verbose(TAG, strings[50]);
        this.instantUpdateCache = Collections.unmodifiableMap(retval);
        return instantUpdateCache;
    }

    /**
     * Returns basic data about the tests of the current configuration.
     *
     * @return a map keyed by test ID, with a secondary map of the test's values
     */
    public synchronized Map<Long, Map<String, Object>> getTestData() {
        // Not cached. It is rebuilt on every call from the items collected from the spec.
        final Map<Long, Map<String, Object>> retval = new HashMap<Long, Map<String, Object>>();

        final ExperimentConfig snapshot = engine.getConfig();
        if (snapshot == null) return Collections.unmodifiableMap(retval);

        final BaseModel inner = snapshot.getModel();
        if (!(inner instanceof ExperimentSpec))
            return Collections.unmodifiableMap(retval);

        final ExperimentSpec store = (ExperimentSpec) inner;

        for (EnrollmentRecord qs : store.collectItems()) {

            final Map<String, Object> ptrv = new HashMap<String, Object>();
            ptrv.put(strings[55], qs.getTestId());
            ptrv.put(strings[54], qs.getVariantName());
            ptrv.put(strings[52], qs.getAlternateId());
            ptrv.put(strings[53], qs.getTestName());

            // Each test ID maps to an unmodifiable map of four values taken from its record.
            retval.put(qs.getTestId(), Collections.unmodifiableMap(ptrv));

            if (DebugFlags.enabled) break;
        }

        return Collections.unmodifiableMap(retval);
    }

    // Update the current user ID
    public synchronized void setUserIdentifier(String customerUserId) {
        // No need to refresh when ID doesn't change
        if (!DeviceIds.same(userId, customerUserId)) {

            // Unenroll callbacks go out for the old snapshot before the ID changes. Then the queue
            // and the engine get the new ID, user-scoped settings are deleted, which also triggers
            // a refresh, and the new snapshot goes to diffStates with no old one.
            unenrollOnUserChange(engine.getSnapshot());
            userId = customerUserId;

            eventQueue.setCustomerUserId(userId);

            engine.setCustomerUserId(userId);

            deleteSettings(USER_PREFIXES);

            diffStates(null, engine.getSnapshot());
        }
    }

    // Return the last User ID passed into the manager
    public String getCurrentUserId() {
        return userId;
    }

    // Return the application key passed into the manager
    public String getUserId() {
        return appKey;
    }

    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentRunListener = listener;
    }

    public synchronized void setTestRunListener(Apptimize.OnTestRunListener listener) { testRunListener = listener; }

    public synchronized void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        enrollmentListener = listener;
    }

    /**
     * Removing a listener after notifyProcessed has copied the list does not stop that pending
     * dispatch.
     */
    public synchronized void addProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.add(listener);
    }

    public synchronized void removeProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.remove(listener);
    }

    // Returns the IDs of all enrolled tests
    final synchronized Set<Long> getEnrolledIds() {
        // Read under the lock so callers see a consistent view. The returned set comes from the
        // engine as it is.
        return engine.getEnrolledIds();
    }

    public synchronized ValueLookup getAttributeProvider() {
        return attributeProvider;
    }

    public synchronized ExperimentSnapshot getSnapshot() {
        return engine.getSnapshot();
    }

    /**
     * Collections.unmodifiableMap wraps without copying. sendPendingEvents therefore makes its own
     * HashMap copy when it needs a fixed snapshot.
     */
    public synchronized Map<String, Object> getSettingsMap() {
        // Return an unmodifiable view
        return Collections.unmodifiableMap(settings.getReadOnlyMap());
    }

    public synchronized Map<String, Object> getServerSettings() {
        return settings.getServerValues();
    }

    public synchronized Map<String, Object> getSettingsFor(Predicate predicate) {
        return settings.filter(predicate);
    }

    public synchronized Map<String, Object> getSettingsByType(KeyPrefix prefix) {
        return settings.filterByPrefix(prefix);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        // Return an unmodifiable view
        return Collections.unmodifiableMap(featureFlags.getFlags());
    }

    public synchronized Map<String, Set<String>> getSourceGroups() {
        // Return an unmodifiable view
        return Collections.unmodifiableMap(experimentSource.getGroups());
    }

    public synchronized List<Map<String, Object>> getSessionEntries() {
        // Return an unmodifiable view
        return Collections.unmodifiableList(sessionLog.getEntries());
    }

    /**
     * Static and not locked. It reads the given store directly.
     */
    public static Map<String, Object> getSettingsFromStore(PropertyStore store, KeyPrefix prefix) {
        return store.filterByPrefix(prefix);
    }

}
