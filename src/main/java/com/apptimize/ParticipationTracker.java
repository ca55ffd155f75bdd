/*
 * Records, per test id, when the user first took part, in a LongMapStore that PersistenceManager
 * can load and save through the ValueHandler methods key, setValue, isUnset and value. persistWith
 * registers this tracker with the manager. After that, every call that reports a change (update,
 * markParticipated) asks the manager for a save through changed(). setValue may replace the whole
 * store with one read back from JSON, so the store field is not fixed after construction.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// When the user first took part in each test, kept in a LongMapStore (test id -> time)
class ParticipationTracker implements ValueHandler<JSONObject> {
    private LongMapStore store;
    private PersistenceManager persistence;

    ParticipationTracker(LongMapStore store) {
        this.store = store != null ? store : new LongMapStore();
    }

    // Keeps the marks in the given storage: the marks made before come back now, changes are saved soon.
    void persistWith(PersistenceManager persistence) {
        // The manager returned by attach is kept; until persistWith runs, persistence stays null
        // and changes are never scheduled for saving.
        this.persistence = persistence.attach(PersistenceManager.jsonObjectType, this);
    }

    private boolean changed(boolean changed) {
        // Returns its argument unchanged, so callers can wrap the store's change flag directly in
        // their return statement.
        if (changed && persistence != null) {
            persistence.saveSoon();
        }
        return changed;
    }

    @Override
    public String key() {
        return "";
    }

    @Override
    public void setValue(JSONObject stored) {
        // A null stored value or a parse failure leaves the current store in place; the failure is
        // only logged.
        try {
            if (stored != null) {
                store = LongMapStore.fromJson(stored);
            }
        } catch (JSONException e) {
            Logger.warningThrowable(ParticipationTracker.class.getSimpleName(), "", e);
        }
    }

    @Override
    public boolean isUnset() {
        // Unset only when both the values and the pending map are empty; an entry in either one
        // counts as set.
        return store.getValues().isEmpty() && store.getPending().isEmpty();
    }

    @Override
    public Object value() throws JSONException {
        return store.toJson();
    }

    // Keeps the marks of the tests the snapshot still holds (the enrolled ones, with or without variables); a snapshot
    // of no model yet (ExperimentSpec's version -1: nothing fetched, nothing stored read back) drops none
    boolean update(ExperimentSnapshot snapshot) {
        if (snapshot != null && snapshot.getConfig().getModel().getVersion() < 0) return false;
        // A null snapshot passes null keys to updateKeys together with the current time.
        return changed(store.updateKeys(snapshot != null ? snapshot.getEnrolledIds() : null, System.currentTimeMillis()));
    }

    // True the first time the user takes part in the test
    boolean markParticipated(long testId, int phase) {
        return changed(store.putIfAbsent(testId, phase, System.currentTimeMillis()));
    }

    Map<Long, Long> getParticipationTimes() {
        return store.getPending();
    }

    boolean hasParticipated(long testId) {
        return store.containsKey(testId);
    }
}
