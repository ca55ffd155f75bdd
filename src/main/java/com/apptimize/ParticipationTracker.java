package com.apptimize;

import java.util.Map;

// When the user first took part in each test, kept in a LongMapStore (test id -> time)
class ParticipationTracker {
    private final LongMapStore store;

    ParticipationTracker(LongMapStore store) {
        this.store = store != null ? store : new LongMapStore();
    }

    // Keeps the marks of the tests the snapshot still holds (the enrolled ones, with or without variables)
    boolean update(ExperimentSnapshot snapshot) {
        return store.updateKeys(snapshot != null ? snapshot.getEnrolledIds() : null, System.currentTimeMillis());
    }

    // True the first time the user takes part in the test
    boolean markParticipated(long testId, int phase) {
        return store.putIfAbsent(testId, phase, System.currentTimeMillis());
    }

    Map<Long, Long> getParticipationTimes() {
        return store.getPending();
    }

    boolean hasParticipated(long testId) {
        return store.containsKey(testId);
    }
}
