/*
 * Runs the manager's uploads through a scheduled FlushTask and posts the collected data. attach
 * must be called before scheduleFlush can see the manager's event queue; without it, flushes
 * always wait the full interval. upload tries each URL until one accepts and then publishes the
 * results through the results controller, if one is set.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// Schedules the manager's uploads (FlushTask) and posts what the manager hands over.
class FlushHandler {
    ExperimentManager manager;
    final TaskRunner storeOwner;
    final EntryStore store = new EntryStore();
    final ApiClient client;
    final Core core;
    ResultsController results;
    private final TaskScheduler scheduler;

    FlushHandler(TaskRunner storeOwner, ApiClient client, Core core) {
        this.storeOwner = storeOwner;
        this.client = client;
        this.core = core;
        // The scheduler is created once, here, and is shared by flushNow, scheduleFlush and
        // shutdown.
        this.scheduler = storeOwner.getScheduler().createTask(new FlushTask(this, storeOwner));
    }

    void attach(ExperimentManager manager) {
        this.manager = manager;
    }

    void flushNow() {
        scheduler.scheduleNow();
    }

    // Past the queue's limit the flush runs at once, else after the interval.
    void scheduleFlush() {
        if (manager != null && manager.eventQueue.isOverLimit()) {
            flushNow();
            return;
        }
        scheduler.schedule(storeOwner.getScheduler().getIntervalMs());
    }

    void shutdown() {
        scheduler.stop();
    }

    // Posts the results, the events and the settings to each URL in turn until one accepts them;
    // returns the accepting connection, or null when none did.
    HttpURLConnection upload(List urls, ExperimentConfig config, ResultsV3 results, Map headers, Map<String, Object> params,
                             long threshold, List<JSONObject> events, ExperimentSnapshot snapshot) {
        for (Object url : urls) {
            PostManager poster = new PostManager(this, String.valueOf(url));
            // The PostManager is rebuilt for each URL, so every attempt sends the full request:
            // one results entry, one entry per event and one entry of params.
            poster.add(new SimpleBuilderImpl(core).setStartTime(results.getStart()).setEndTime(results.getEnd())
                    .setCount(results.getResultCount()).setLimit(threshold)
                    .setExtras(new HashMap<String, Object>(results.getValues())));
            for (JSONObject event : events) {
                Map<String, Object> extras = new HashMap<String, Object>();
                // Every top-level key of the event is copied into the extras, with its raw value.
                for (Iterator<String> keys = event.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extras.put(key, event.opt(key));
                }
                // Each event entry carries the total number of events as its count, not its own
                // position.
                poster.add(new SimpleBuilderImpl(core).setCount(events.size()).setExtras(extras));
            }
            poster.add(new SimpleBuilderImpl(core).setExtras(params));
            HttpURLConnection connection = poster.post();
            if (connection != null) {
                if (this.results != null) {
                    // Results are published only after a post succeeds; when every URL fails, the
                    // method returns null without publishing.
                    this.results.publish();
                }
                return connection;
            }
        }
        return null;
    }
}
