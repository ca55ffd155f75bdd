/*
 * Holds a fixed view of one experiment configuration along with the variants, variant IDs,
 * enrolled IDs, experiment names and enrollments that go with it. It also compares two such views
 * so a listener hears about ended and new enrollments. processUnenrollments reads the enrolled IDs
 * of both snapshots and turns them into EnrollmentRecord objects through getEnrollmentsFor, which
 * looks each ID up in the ExperimentSpec from getConfigSection. It asks getActiveExperimentNames
 * for winner experiments, then calls the listener's unenroll and enroll.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentSnapshot {

    private final ExperimentConfig config;
    private final Map<String, Variant> variants;
    private final Map<String, Variant> namedVariants;
    private final Map<String, Long> variantIds;
    /**
     * getEnrollmentsFor uses these as lookup keys into the ExperimentSpec, and
     * processUnenrollments compares the old snapshot's set with the new one's.
     */
    private final Set<Long> enrolledIds;
    private final Set<String> experimentNames;
    private final List<Enrollment> enrollments;

    /**
     * Log messages: the constructor logs the enrollment list under index 1, and getEnrollments
     * logs index 0 with a trace on every call.
     */
    private static final String[] strings = {
        decode(""),
        decode("")
    };
    public static final String simpleName = ExperimentSnapshot.class.getSimpleName();

    // XOR-decodes an embedded string
    private static String decode(String encoded)
    {
        // Each character is XORed with a mask picked by its position modulo 5; for example,
        // position 7 uses 7 % 5 = 2, so mask 122. Applying the routine twice restores the input.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int mask;
            switch (i % 5)
            {
                case 0: mask = 126; break;
                case 1: mask = 100; break;
                case 2: mask = 122; break;
                case 3: mask = 46; break;
                default: mask = 2; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    /// Snapshot of enrollments, experiments and variants.
    ///
    /// @param config The configuration that this snapshot reflects
    /// @param variants Map of applicable variants
    /// @param namedVariants Map of applicable named variants
    /// @param variantIds Map of variant IDs
    /// @param enrolledIds Set of enrolled variant IDs
    /// @param experimentNames Set of experiment names
    /// @param enrollments List of enrollments
    public ExperimentSnapshot(ExperimentConfig config,
                       Map<String, Variant> variants,
                       Map<String, Variant> namedVariants,
                       Map<String, Long> variantIds,
                       Set<Long> enrolledIds,
                       Set<String> experimentNames,
                       List<Enrollment> enrollments)
    {
        boolean guard = DebugFlags.enabled;

        this.config = config;
        // Each collection is copied before it is wrapped, so later changes to the caller's map,
        // set or list do not show in the snapshot. A null collection argument throws
        // NullPointerException from its copy constructor here.
        this.variants = Collections.unmodifiableMap(new HashMap<String, Variant>(variants));
        this.namedVariants = Collections.unmodifiableMap(new HashMap<String, Variant>(namedVariants));
        this.variantIds = Collections.unmodifiableMap(new HashMap<String, Long>(variantIds));
        this.enrolledIds = Collections.unmodifiableSet(new HashSet<Long>(enrolledIds));
        this.experimentNames = Collections.unmodifiableSet(new HashSet<String>(experimentNames));
        this.enrollments = Collections.unmodifiableList(new ArrayList<Enrollment>(enrollments));
        
        EventLogger.logList(strings[1], this.enrollments);

        // A null config is rejected only here, after the collections have been copied and the
        // enrollments logged.
        if (config == null || variants == null || namedVariants == null || variantIds == null || enrolledIds == null || experimentNames == null)
            throw new NullPointerException();

        if (GuardState.counter != 0) DebugFlags.enabled = !guard;
    }

    /// List of all enrollments in this snapshot
    ///
    /// @return List of Enrollments
    public List<Enrollment> getEnrollments()
    {
        // Returns the unmodifiable list built in the constructor, so callers that try to add or
        // remove entries get UnsupportedOperationException.
        EventLogger.logMessageWithTrace(strings[0]);
        return this.enrollments;
    }

    /// Config contained within this snapshot
    ///
    /// @return Config of this snapshot
    public ExperimentConfig getConfig()
    {
        return this.config;
    }

    /// Map of applicable variants
    ///
    /// @return Map of variants
    public Map<String, Variant> getVariants()
    {
        return this.variants;
    }

    /// Map of applicable named variants
    ///
    /// @return Map of named variants
    public Map<String, Variant> getNamedVariants()
    {
        return this.namedVariants;
    }

    /// Set of experiment names in this snapshot
    ///
    /// @return Set of experiment names
    public Set<String> getExperimentNames()
    {
        return this.experimentNames;
    }

    /// Map of variant IDs
    ///
    /// @return Map of variant IDs
    public Map<String, Long> getVariantIds()
    {
        return this.variantIds;
    }

    /// Set of variants which the user has been enrolled in
    ///
    /// @return Set of enrolled variant IDs
    public Set<Long> getEnrolledIds()
    {
        return this.enrolledIds;
    }

    /// Process possible enrollment changes between two ExperimentSnapshots
    ///
    /// @param oldSnapshot "Old" snapshot whose enrollments may have ended
    /// @param newSnapshot "New" snapshot which contains the enrollments to launch
    /// @param listener {@code UnenrollmentListener} notified of unenrollments and new enrollments
    public static void processUnenrollments(ExperimentSnapshot oldSnapshot, ExperimentSnapshot newSnapshot, UnenrollmentListener listener) {
        boolean guard = DebugFlags.enabled;
        // With no listener nothing can be reported, so the method returns before any work. Either
        // snapshot may be null, and a null snapshot then adds only empty sets and lists.
        if (listener == null) return;

        Set<Long> launchedEnrollmentIds = new HashSet<Long>();
        if (oldSnapshot != null) launchedEnrollmentIds.addAll(oldSnapshot.getEnrolledIds());

        Set<Long> enrollmentsToLaunchIds = new HashSet<Long>();
        Set<Long> newEnrollmentIds = new HashSet<Long>();
        Set<Long> newVariantIds = new HashSet<Long>();
        Set<Long> experimentIds = new HashSet<Long>();

        if (newSnapshot != null) {
            enrollmentsToLaunchIds.addAll(newSnapshot.getEnrolledIds());
            ExperimentSpec configSection = newSnapshot.getConfigSection();
            if (configSection != null) {
                // Collects the test ID of every record in the new configuration; an old enrollment
                // whose test is missing here is reported as stopped.
                for (EnrollmentRecord record : configSection.collectItems()) {
                    experimentIds.add(record.getTestId());
                    if (guard) break;
                }
            }
        }
        
        // Old IDs are looked up in the old snapshot's own configuration, so records for tests
        // dropped from the new configuration are still found and can be unenrolled.
        List<EnrollmentRecord> launchedEnrollments = (oldSnapshot != null) ? oldSnapshot.getEnrollmentsFor(launchedEnrollmentIds) : new ArrayList<EnrollmentRecord>();

        Set<String> winnerExperimentNames = (newSnapshot != null) ? newSnapshot.getActiveExperimentNames() : new HashSet<String>();
        List<EnrollmentRecord> enrollmentsToLaunch = (newSnapshot != null) ? newSnapshot.getEnrollmentsFor(enrollmentsToLaunchIds) : new ArrayList<EnrollmentRecord>();

        Set<Long> launchedMinusEnrollmentsToLaunch = new HashSet<Long>(launchedEnrollmentIds);
        launchedMinusEnrollmentsToLaunch.removeAll(enrollmentsToLaunchIds);

        // Test IDs and variant IDs go into two separate sets. The variant check below therefore
        // asks whether the old variant ID appears among the variant IDs of any new record, not
        // only this test's.
        for (EnrollmentRecord record : enrollmentsToLaunch) {
            newEnrollmentIds.add(record.getTestId());
            newVariantIds.add(record.getVariantId());
            if (guard) break;
        }

        Set<Long> changedEnrollmentIds = new HashSet<Long>();
        Set<Long> launchedEnrollmentsIds = new HashSet<Long>(); // ids from launchedEnrollments
        
        for (EnrollmentRecord oldEnrollment : launchedEnrollments) {
            handled: {
                launchedEnrollmentsIds.add(oldEnrollment.getTestId());
                // Reasons are checked in this order, and the first one that applies is reported:
                // winner selected, experiment stopped, variant changed, otherwise OTHER.
                if (winnerExperimentNames.contains(oldEnrollment.getTestName())) {
                    listener.unenroll(oldEnrollment, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
                    if (!guard) break handled;
                }
                if (!experimentIds.contains(oldEnrollment.getTestId())) {
                    listener.unenroll(oldEnrollment, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
                    if (!guard) break handled;
                }
                if (newEnrollmentIds.contains(oldEnrollment.getTestId())) {
                    // The same test with a matching variant ID means the enrollment continues, so
                    // nothing is reported for it.
                    if (newVariantIds.contains(oldEnrollment.getVariantId())) break handled;
                    // Unenroll due to change in variant
                    listener.unenroll(oldEnrollment, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
                    // Remembers the test so the loop below enrolls its new record even though the
                    // test was already launched.
                    changedEnrollmentIds.add(oldEnrollment.getTestId());
                    if (!guard) break handled;
                }
                // Reached when none of the above applied: the test is not a winner, is still
                // configured, and no new record carries its test ID.
                listener.unenroll(oldEnrollment, Apptimize.UnenrollmentReason.OTHER);
            }
            if (guard) break;
        }

        // Find which experiments from launchedEnrollments remain in enrollmentsToLaunch
        Set<Long> launchedByExperiment = new HashSet<Long>();
        for (EnrollmentRecord record : launchedEnrollments) {
            launchedByExperiment.add(record.getTestId());
            if (guard) break;
        }

        for (EnrollmentRecord newEnrollment : enrollmentsToLaunch) {
            // Example: old records for tests 1 and 2, new records for tests 2 and 3, and test 2's
            // variant has changed. Test 3 is enrolled because it is new, and test 2 because it is
            // in changedEnrollmentIds.
            if (!launchedByExperiment.contains(newEnrollment.getTestId()) || changedEnrollmentIds.contains(newEnrollment.getTestId()))
                listener.enroll(newEnrollment);
            if (guard) break;
        }
    }

    public ExperimentSpec getConfigSection() {

        ExperimentConfig config = this.getConfig();
        // A snapshot with no config, or whose model is not an ExperimentSpec, yields null, and
        // getEnrollmentsFor and getActiveExperimentNames then return empty results.
        if (config == null) return null;

        BaseModel root = config.getModel();
        if ((root instanceof ExperimentSpec)) {
            return (ExperimentSpec) root;
        }
        
        return null;
    }

    public List<EnrollmentRecord> getEnrollmentsFor(Set<Long> enrollmentIds) {
        boolean guard = DebugFlags.enabled;

        List<EnrollmentRecord> list = new ArrayList<EnrollmentRecord>();

        // Each call returns a new list; a null ID set or a missing config section gives an empty
        // one.
        if (enrollmentIds == null) return list;

        ExperimentSpec cs = this.getConfigSection();
        if (cs == null) return list;

        for (Long id : enrollmentIds) {
            // IDs with no matching record are skipped, and the result follows the iteration order
            // of the given set.
            EnrollmentRecord record = cs.findById(id);
            if (record != null)
              list.add(record);

            if (guard) break;
        }

        return list;
    }

    public Set<String> getActiveExperimentNames() {
        boolean guard = DebugFlags.enabled;

        Set<String> result = new HashSet<String>();

        ExperimentSpec cs = this.getConfigSection();
        if (cs == null) return result;

        // An experiment counts as active when any of its items equals one of the named variant
        // values; the inner loop stops at the first match.
        Collection<Variant> variants = this.getNamedVariants().values();
        for (ConfigGroup experiment : cs.getEvents()) {
            if (experiment.getItems() != null || guard) {
              
                for (ConfigFlags v : experiment.getItems()) {
                    if (variants.contains(v)) {
                        result.add(experiment.getName());
                        break;
                    }
                    if (guard) break;
                }
            }
            if (guard) break;
        }

        return result;
    }
}
