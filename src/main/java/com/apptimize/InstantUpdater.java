/*
 * Records, by key, which instant updates and winners have been applied in the current run. start
 * clears the record, and apply logs each key only the first time it is seen.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

// Remembers the instant updates and winners the user has seen applied
class InstantUpdater {
    final ExperimentManager manager;
    private final Set<String> applied = new HashSet<String>();

    InstantUpdater(ExperimentManager manager) {
        this.manager = manager;
    }

    synchronized void start() {
        applied.clear();
    }

    synchronized void apply(Set keys) {
        for (Object key : keys) {
            // Set.add returns false for a key already recorded, so repeats are not logged. Each
            // key must be a String, or the cast throws.
            if (applied.add((String) key)) Logger.verbose(ExperimentManager.TAG, "" + key);
        }
    }

    static String key(ApptimizeTestInfo info, Boolean winner) {
        // The key joins the test id, the enrolled variant id and the winner flag in that order, so
        // the same variant gives different keys as winner and as non-winner.
        return "" + info.getTestId() + "" + info.getEnrolledVariantId() + "" + winner;
    }
}
