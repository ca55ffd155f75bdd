/*
 * Evaluates an experiment model against the user's context and keeps the result as the current
 * config and snapshot. Fetched metadata enters through processEvent, queued models through
 * processUpdate and later refresh or applyPending, and all of them end in apply. apply records its
 * inputs, evaluates under the object's lock, saves the config and then calls the callback outside
 * the lock. Reads and writes of config, snapshot, pending and the last* fields all happen under
 * this object's monitor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Evaluates the model against the user's context and keeps the resulting snapshot
class ExperimentEngine {
    private static final String TAG = ExperimentEngine.class.getSimpleName();

    private final SnapshotStore snapshotStore;
    private final String appKey;
    /**
     * Changed by setCustomerUserId; it is used only when baseConfig has to build a fresh config.
     */
    private String userId;

    private EngineCallback callback;
    private ExperimentConfig config;
    private ExperimentSnapshot snapshot;
    /**
     * Model queued by processUpdate; a later call overwrites an earlier one, so only the latest is
     * kept until refresh or applyPending takes it.
     */
    private BaseModel pending;

    // what the last evaluation was given
    private ResultsV3 lastResults;
    /**
     * Kept so that applyPending and setCustomerUserId can repeat the last evaluation without their
     * caller passing the inputs again.
     */
    private Set<Long> lastActiveIds = new HashSet<Long>();
    private boolean lastCacheEnabled;
    private EvalContext lastContext;

    // The manager's other parts are handed over too; the evaluation needs only the store, the app key and the user
    ExperimentEngine(SnapshotStore snapshotStore, StorageProvider primaryStorage, StorageProvider secondaryStorage,
                     List criteriaSources, ExperimentManager manager, RuntimeConfig runtimeConfig,
                     FeatureFlagStore featureFlags, String appKey, String userId, String appName, TaskRunner owner,
                     String sourceInfo) {
        this.snapshotStore = snapshotStore;
        this.appKey = appKey;
        this.userId = userId;
    }

    synchronized void setCallback(EngineCallback callback) {
        this.callback = callback;
    }

    // Re-evaluate the model in force (or the one waiting) for the current context
    void refresh(ResultsV3 results, Set<Long> activeIds, boolean cacheEnabled, EvalContext context, Task completion) {
        // The completion task runs in finally, so it runs even when apply throws.
        try {
            ExperimentConfig base;
            synchronized (this) {
                base = baseConfig(cacheEnabled);
                if (pending != null) {
                    // The queued model replaces the base model but keeps the base's urlHash and
                    // etag, and pending is cleared under the same lock, so it is applied once.
                    base = base.withModel(pending, base.getUrlHash(), base.getEtag());
                    pending = null;
                }
            }
            apply(base, results, activeIds, cacheEnabled, context);
        } finally {
            if (completion != null) completion.run();
        }
    }

    // Apply metadata that was fetched; unchanged metadata is applied only when forced
    void processEvent(BaseModel model, String urlHash, String etag, boolean force, ResultsV3 results, Set<Long> activeIds,
                      boolean cacheEnabled, EvalContext context, Task completion) {
        try {
            ExperimentConfig base;
            synchronized (this) {
                base = baseConfig(cacheEnabled);
                // Unchanged means both values are non-null and equal to those of the base. For
                // example, hash a with etag e1 against a base with a and e1 is unchanged, while a
                // with e2 is not. A null hash or etag never counts as unchanged.
                boolean unchanged = urlHash != null && etag != null && urlHash.equals(base.getUrlHash()) && etag.equals(base.getEtag());
                // The skip needs a snapshot to exist, so the first event after start-up is always
                // evaluated, even when its metadata matches the stored config.
                if (unchanged && !force && snapshot != null) {
                    Logger.debug(TAG, "");
                    return;
                }
                // A null model keeps the base model but still re-evaluates with the new active ids
                // and context.
                if (model != null) base = base.withModel(model, urlHash, etag);
            }
            apply(base, results, activeIds, cacheEnabled, context);
        } finally {
            if (completion != null) completion.run();
        }
    }

    void processEvent(BaseModel model, String urlHash, String etag, ResultsV3 results, Set<Long> activeIds,
                      boolean cacheEnabled, EvalContext context, Task completion) {
        processEvent(model, urlHash, etag, false, results, activeIds, cacheEnabled, context, completion);
    }

    // Keep a model to apply once nothing holds the current state
    synchronized void processUpdate(BaseModel model) {
        pending = model;
    }

    void applyPending() {
        BaseModel model;
        synchronized (this) {
            model = pending;
            // With no earlier apply there are no inputs to reuse, so the model stays queued for
            // the next refresh.
            if (model == null || lastResults == null) return;
            pending = null;
        }
        // The null hash and etag can never count as unchanged, so this call always applies the
        // model, using the inputs of the last apply.
        processEvent(model, null, null, true, lastResults, lastActiveIds, lastCacheEnabled, lastContext, null);
    }

    synchronized void flush() {
        if (config != null) snapshotStore.save(config);
    }

    synchronized ExperimentConfig getConfig() {
        return config;
    }

    synchronized ExperimentSnapshot getSnapshot() {
        return snapshot;
    }

    synchronized Set<Long> getEnrolledIds() {
        // Before the first evaluation an empty, immutable set is returned instead of null.
        if (snapshot == null) return Collections.emptySet();
        return snapshot.getEnrolledIds();
    }

    // A new user: the snapshot is made anew for the same config, without the previous user's settings
    synchronized void setCustomerUserId(String customerUserId) {
        this.userId = customerUserId;
        // Only the snapshot changes here: the callback isn't called, nothing is saved, and
        // lastContext stays as it was given. When no evaluation has run yet, only userId changes.
        if (config != null && lastContext != null) snapshot = evaluate(config, lastContext.without(ExperimentManager.USER_PREFIXES));
    }

    /**
     * Lookup order is the in-memory config, then the stored one (only when cacheEnabled), then a
     * new config with an empty spec, the current time, userId, appKey, and a null hash and etag.
     * The store is read on each call until the first apply sets config.
     */
    private ExperimentConfig baseConfig(boolean cacheEnabled) {
        if (config != null) return config;
        ExperimentConfig stored = cacheEnabled ? snapshotStore.load() : null;
        if (stored != null) return stored;
        return new ExperimentConfig(new ExperimentSpec(), new HashSet<Long>(), Long.valueOf(System.currentTimeMillis()),
                userId, appKey, null, null);
    }

    private void apply(ExperimentConfig base, ResultsV3 results, Set<Long> activeIds, boolean cacheEnabled, EvalContext context) {
        ExperimentSnapshot oldSnapshot;
        ExperimentSnapshot newSnapshot;
        EngineCallback cb;
        synchronized (this) {
            lastResults = results;
            lastActiveIds = activeIds;
            lastCacheEnabled = cacheEnabled;
            lastContext = context;
            // The active ids passed in become the config's preview set, which evaluate uses to
            // choose between previewing and targeting.
            ExperimentConfig next = base.withActiveTestIds(activeIds);
            newSnapshot = evaluate(next, context);
            oldSnapshot = snapshot;
            config = next;
            snapshot = newSnapshot;
            // Every apply saves the config, whether or not the snapshot changed.
            snapshotStore.save(next);
            cb = callback;
        }
        // The callback runs outside the lock, so it may call back into the engine. The third
        // argument is true when preview ids were given; activeIds must not be null.
        if (cb != null) cb.onSnapshotChanged(oldSnapshot, newSnapshot, !activeIds.isEmpty(), results);
    }

    // Enroll in the tests whose conditions hold (or, in preview, in the previewed ones) and gather their variants
    private static ExperimentSnapshot evaluate(ExperimentConfig cfg, EvalContext context) {
        Map<String, Variant> variants = new HashMap<String, Variant>();
        Map<String, Variant> namedVariants = new HashMap<String, Variant>();
        Map<String, Long> variantIds = new HashMap<String, Long>();
        Set<Long> enrolled = new HashSet<Long>();
        Set<String> names = new HashSet<String>();
        List<Enrollment> enrollments = new ArrayList<Enrollment>();

        BaseModel model = cfg.getModel();
        if (model instanceof ExperimentSpec) {
            ExperimentSpec spec = (ExperimentSpec) model;
            Set<Long> preview = cfg.getActiveTestIds();
            // The user is eligible only when filterNotMatching over the spec's conditions and
            // filterMatching over its filters both return empty lists.
            boolean eligible = Condition.filterNotMatching(spec.getConditions(), context).isEmpty()
                    && Condition.filterMatching(spec.getFilters(), context).isEmpty();

            for (NodeFilter node : spec.getChildren()) {
                if (!(node instanceof TargetSpec)) continue;
                TargetSpec target = (TargetSpec) node;
                EnrollmentRecord record = target.getRecord();
                // With a non-empty preview set, membership alone decides, ignoring eligibility and
                // conditions. For example, preview {7} enrolls only the target with test id 7.
                // With an empty set, the user must be eligible and the target's own conditions
                // must hold.
                boolean in = preview.isEmpty()
                        ? eligible && Condition.filterNotMatching(target.getConditions(), context).isEmpty()
                        : preview.contains(record.getTestId());
                if (!in) continue;
                enrolled.add(record.getTestId());
                names.add(record.getTestName());
                // The id and name sets drop duplicates, but this list keeps every enrollment of
                // every enrolled target.
                enrollments.addAll(target.getEnrollments());
            }

            for (ConfigGroup group : spec.getEvents()) {
                // Variants from instant-update or winner groups only need eligibility, not
                // enrollment; they apply in preview mode too.
                boolean global = group.isInstantUpdate().booleanValue() || group.isWinner().booleanValue();
                for (ConfigFlags item : group.getItems()) {
                    if (!(item instanceof Variant)) continue;
                    Variant variant = (Variant) item;
                    if (global) {
                        if (eligible) namedVariants.put(variant.getKey(), variant);
                    } else if (variant.getTestId() != null && enrolled.contains(variant.getTestId())) {
                        // For a variant with key k and test id 3, when 3 is enrolled, this gives
                        // variants {k} and variantIds {k→3}. A later variant with the same key
                        // overwrites the earlier one.
                        variants.put(variant.getKey(), variant);
                        variantIds.put(variant.getKey(), variant.getTestId());
                    }
                }
            }
        }
        // A model that isn't an ExperimentSpec yields a snapshot with every collection empty.
        return new ExperimentSnapshot(cfg, variants, namedVariants, variantIds, enrolled, names, enrollments);
    }
}
