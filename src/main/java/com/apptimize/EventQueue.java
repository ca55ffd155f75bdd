/*
 * Records events as JSON objects stamped with the current enrollment criteria, version and
 * customer user id, keeps them in order until acknowledge removes the ones an upload carried, and
 * mirrors them to PersistenceManager as this ValueHandler's value. Every public method is
 * synchronized on the queue. After close, new events are ignored and the queue is saved directly.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Holds the events the manager records until an upload acknowledges them.
public class EventQueue implements ValueHandler<JSONArray> {
    private static final String TAG = "";

    /**
     * events and types are parallel lists: types.get(i) is the FeatureType of events.get(i), null
     * for restored events and addParams; every add and removal touches both.
     */
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final List<FeatureType> types = new ArrayList<FeatureType>();
    private final List<Criterion> criteria = new ArrayList<Criterion>();
    private final List<TaintedRecord> records = new ArrayList<TaintedRecord>();
    private final int limit;
    private Set<Long> enrolledIds = new HashSet<Long>();
    private Set<FeatureType> allowedTypes;
    private String customerUserId;
    /**
     * -1 until setEnrollments gets a non-negative version; each event records the value current
     * when it was added.
     */
    private int version = -1;
    private boolean closed;
    private PersistenceManager persistence;

    public EventQueue(int limit) {
        this.limit = limit;
    }

    // Keeps the pending events in the given storage: what was pending before comes back now, changes are saved soon.
    void persistWith(PersistenceManager persistence) {
        this.persistence = persistence.attach(PersistenceManager.jsonArrayType, this);
    }

    private void changed() {
        if (persistence != null) {
            persistence.saveSoon();
        }
    }

    @Override
    public String key() {
        return "";
    }

    @Override
    public synchronized void setValue(JSONArray stored) {
        // Restored events get a null type, so refreshTypes never drops them; non-object elements
        // are skipped, and a null array adds nothing.
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject event = stored.optJSONObject(i);
            if (event != null) {
                events.add(event);
                types.add(null);
            }
        }
    }

    @Override
    public synchronized boolean isUnset() {
        return events.isEmpty();
    }

    @Override
    public synchronized Object value() {
        return new JSONArray(events);
    }

    public synchronized void resetEnrollments(Set<Long> ids, List<Criterion> queue) {
        enrolledIds = new HashSet<Long>(ids);
        criteria.clear();
        criteria.addAll(queue);
    }

    public synchronized void setEnrollments(int version, Set<Long> ids, List<Criterion> queue) {
        // A negative version keeps the previous one while ids and criteria are still replaced.
        if (version >= 0) {
            this.version = version;
        }
        resetEnrollments(ids, queue);
    }

    public synchronized void addCriterion(Criterion criterion) {
        criteria.add(criterion);
    }

    public synchronized void setAllowedTypes(Set<FeatureType> allowed) {
        allowedTypes = allowed;
        refreshTypes();
    }

    // Drops the pending events whose type is no longer allowed.
    public synchronized void refreshTypes() {
        if (allowedTypes == null) {
            return;
        }
        // Walking backwards keeps the unvisited indexes valid after a removal: types [A, B, A]
        // with only A allowed drops index 1 and leaves [A, A]. changed() runs even when nothing
        // was removed.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (types.get(i) != null && !allowedTypes.contains(types.get(i))) {
                events.remove(i);
                types.remove(i);
            }
        }
        changed();
    }

    public synchronized void addEvent(String name, FeatureType type, Map<String, Object> params) {
        add(name, type, params);
    }

    public synchronized void addParams(String name, Map<String, Object> params) {
        add(name, null, params);
    }

    private void add(String name, FeatureType type, Map<String, Object> params) {
        if (closed) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("", name);
            if (type != null) {
                event.put("", type.getKey());
            }
            event.put("", System.currentTimeMillis());
            event.put("", version);
            if (customerUserId != null) {
                event.put("", customerUserId);
            }
            JSONArray enrolled = new JSONArray();
            // Each criterion becomes a [testId, variantId, phase] array, so every event carries
            // the enrollments in force when it was recorded.
            for (Criterion criterion : criteria) {
                enrolled.put(new JSONArray().put(criterion.getTestId()).put(criterion.getVariantId()).put(criterion.getPhase()));
            }
            event.put("", enrolled);
            event.put("", params == null ? new JSONObject() : new JSONObject(params));
            events.add(event);
            types.add(type);
            changed();
        } catch (JSONException e) {
            // On a JSONException nothing was added to either list, so they stay aligned.
            Logger.errorThrowable(TAG, "", e);
        }
    }

    public synchronized void addRecords(List<TaintedRecord> list) {
        records.addAll(list);
    }

    public synchronized void removeRecords(List<TaintedRecord> list) {
        records.removeAll(list);
    }

    public synchronized boolean isOverLimit() {
        // True at the limit itself: with limit 100, the 100th pending event makes it true.
        return events.size() >= limit;
    }

    public synchronized void setCustomerUserId(String userId) {
        customerUserId = userId;
    }

    public synchronized List<JSONObject> getPendingEvents() {
        // A shallow copy: the list is new but the JSONObjects are the queue's own, which
        // acknowledge relies on.
        return new ArrayList<JSONObject>(events);
    }

    // Removes the events an upload carried (the same objects getPendingEvents handed out).
    public synchronized void acknowledge(List<JSONObject> sent, HttpURLConnection connection) {
        for (JSONObject event : sent) {
            for (int i = 0; i < events.size(); i++) {
                // Identity, not equals, so only objects handed out by getPendingEvents match;
                // events recorded after that call stay, and at most one entry is removed per sent
                // object.
                if (events.get(i) == event) {
                    events.remove(i);
                    types.remove(i);
                    break;
                }
            }
        }
        changed();
    }

    public synchronized void close() {
        closed = true;
        if (persistence != null) {
            // Calls save directly instead of the saveSoon every other change uses.
            persistence.save();
        }
    }
}
