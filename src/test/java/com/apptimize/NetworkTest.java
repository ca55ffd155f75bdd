/*
 * Exercises the SDK's network side against the test server from the base class: metadata and
 * app-config fetches through ConnectionRunner, uploads of events and values through FlushHandler,
 * and how EventQueue and MetricsStore keep or drop entries depending on the upload's outcome. It
 * also covers AppConfig's JSON round trip and its feature-type rules, and pending data surviving a
 * restart through PersistenceManager. Components built by hand share one TaskRunner, while tests
 * that run full setup take the wired parts from SetupWork.current. Asserts wait on request counts
 * at the server with waitFor, and record gives each store the same three entries.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends SdkTestBase {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own runner.
     */
    private final TaskRunner runner = new TaskRunner(new Configuration(), new SchedulerFactory(), new EventRegistry());

    // The SDK's host setting points at the server; its first fetch reaches it and
    // fails to parse (nothing enrolled), a second one goes out; tracked events are held, and with no model
    // sendPendingEvents keeps them.
    @Test
    public void setupFetchesAndKeepsEventsWithoutModel() throws Exception {
        // Every GET on "/" gets this body, which the metadata fetch reaches and then fails to
        // parse.
        server.put("/", new JSONObject().put("", 4).toString());
        Apptimize.setup(app, KEY);
        SetupWork parts = SetupWork.current;
        // waitFor returns whether the condition came true in time, so the assert fails on a
        // timeout.
        assertTrue(waitFor(() -> gets("/") == 1));
        assertTrue(parts.manager.getEnrolledIds().isEmpty());
        // restart starts a new fetch at once, without waiting for the retry interval.
        parts.connectionRunner.restart();
        assertTrue(waitFor(() -> gets("/") == 2));

        parts.sdk.recordEvent("signup");
        parts.sdk.recordEvent("purchase");
        parts.sdk.recordValue("score", 2.5);
        // With no model, sendPendingEvents sends nothing, so all three tracked entries stay in the
        // queue and the server sees no POST.
        parts.manager.sendPendingEvents();
        assertEquals(3, parts.manager.eventQueue.getPendingEvents().size());
        assertEquals(0, server.received("POST").size());
    }

    // The metadata GET reaches the server; the blank keys make the parse fail,
    // the round still completes and a second fetch goes out.
    @Test
    public void fetchEndsInParseFailureAndCanRunAgain() throws Exception {
        server.put("/meta", new JSONObject().put("", 4).toString());
        final AtomicInteger completions = new AtomicInteger();
        // The completion task counts finished rounds; each restart must end in exactly one run,
        // even when the parse fails.
        ConnectionRunner fetcher = new ConnectionRunner(runner, null, new ApiClient(server.baseUrl()),
                Collections.singletonList("meta"), new Task() {
                    @Override
                    public void run() {
                        completions.incrementAndGet();
                    }
                });
        fetcher.restart();
        assertTrue(waitFor(() -> completions.get() == 1));
        assertEquals(1, server.received("GET").size());
        // The single path "meta" is requested as "/meta" under the server's base URL.
        assertEquals("/meta", server.received("GET").get(0).path);

        fetcher.restart();
        assertTrue(waitFor(() -> completions.get() == 2));
        assertEquals(2, server.received("GET").size());
    }

    // An HTTP error still ends the round, and the fetch is retried after the retry interval.
    @Test
    public void missingMetadataIsRetried() throws Exception {
        ConnectionRunner fetcher = new ConnectionRunner(runner, null, new ApiClient(server.baseUrl()),
                Collections.singletonList("none"), null);
        // Going by the value used in the app-config test, the third field sets a 50 ms retry, so a
        // second GET for the missing path follows soon after the first error.
        fetcher.setAppConfig(new AppConfig(null, null, 50L, null, null, null, null, null, null, null));
        fetcher.restart();
        try {
            assertTrue(waitFor(() -> server.received("GET").size() >= 2));
        } finally {
            // The default config is put back whether or not the wait succeeded.
            fetcher.setAppConfig(AppConfig.DEFAULT);
        }
    }

    // Two events, a value and the settings (once) go out through FlushHandler.upload; acknowledged, they leave
    // the stores.
    @Test
    public void uploadPostsEventsAndValues() throws Exception {
        EventQueue queue = new EventQueue(100);
        MetricsStore metrics = new MetricsStore(100);
        record(queue, metrics);
        FlushHandler handler = new FlushHandler(runner, new ApiClient(server.baseUrl()), new Core("", ""));

        ResultsV3 results = metrics.getResults();
        List<JSONObject> events = queue.getPendingEvents();
        HashMap<String, Object> settings = new HashMap<String, Object>(Collections.singletonMap("plan", "gold"));
        // upload returns the connection on success and null on failure; the settings map is passed
        // twice, yet the body holds it only once.
        HttpURLConnection status = handler.upload(Collections.singletonList("results"), null, results,
                settings, settings, 100, events, null);
        assertNotNull(status);
        // These two calls, not upload, are what empty the stores, and the zero counts at the end
        // rely on them.
        metrics.removeResults(results);
        queue.acknowledge(events, status);

        assertEquals(1, server.received("POST").size());
        JSONArray body = new JSONArray(server.received("POST").get(0).body);
        // the results entry first: both events counted, the value set
        JSONObject values = body.getJSONArray(0).getJSONObject(8);
        assertEquals(1.0, values.getDouble("signup"), 0);
        assertEquals(1.0, values.getDouble("purchase"), 0);
        assertEquals(2.5, values.getDouble("score"), 0);
        // Five entries: one for the results, one for each of the three events and one for the
        // settings (1 + 3 + 1).
        assertEquals(1 + 3 + 1, body.length());
        // The settings entry comes last, after the three events.
        assertEquals("gold", body.getJSONArray(4).getJSONObject(8).getString("plan"));
        assertEquals(0, queue.getPendingEvents().size());
        assertEquals(0, metrics.getResults().getResultCount());
    }

    // With the server gone the upload fails and everything stays pending.
    @Test
    public void failedUploadKeepsThemPending() throws Exception {
        EventQueue queue = new EventQueue(100);
        MetricsStore metrics = new MetricsStore(100);
        record(queue, metrics);
        // The URL is taken before the server stops, so the client points to an address where
        // nothing answers.
        String url = server.baseUrl();
        server.stop();
        FlushHandler handler = new FlushHandler(runner, new ApiClient(url), new Core("", ""));

        // A null status means nothing is acknowledged or removed, so all three events and all
        // three values stay.
        assertNull(handler.upload(Arrays.asList("results"), null, metrics.getResults(), new HashMap(),
                new HashMap<String, Object>(), 100, queue.getPendingEvents(), null));
        assertEquals(3, queue.getPendingEvents().size());
        assertEquals(3, metrics.getResults().getResultCount());
    }

    // AppConfig round trip; every field shares the blank key, so the last one written is what comes back.
    @Test
    public void appConfigRoundTrip() throws Exception {
        JSONObject json = AppConfig.DEFAULT.toJson();
        AppConfig back = AppConfig.fromJson(json);
        // Comparing the second round trip with the first shows that toJson and fromJson are
        // stable, and that equals and hashCode agree.
        assertEquals(AppConfig.fromJson(back.toJson()), back);
        assertEquals(AppConfig.fromJson(back.toJson()).hashCode(), back.hashCode());
        assertNull(back.getIdleTimeout());
        assertEquals(0, back.getEventNames().size());
        // an empty exclusion list, like NONE's missing one, allows every mapped type; an excluded name leaves its types out
        assertTrue(back.getFeatureTypes().containsAll(Arrays.asList(FeatureType.CORE, FeatureType.VISIBILITY)));
        assertTrue(AppConfig.NONE.getFeatureTypes().containsAll(Arrays.asList(FeatureType.CORE, FeatureType.VISIBILITY)));
        List<String> blank = Collections.singletonList("");
        AppConfig excluding = new AppConfig(null, null, null, null, null, null, null, null, null, blank);
        // With the blank name excluded, only CORE is left in the feature types.
        assertEquals(Collections.singleton(FeatureType.CORE), excluding.getFeatureTypes());
        // configs that differ only in their feature or excluded names differ
        assertNotEquals(excluding, new AppConfig(null, null, null, null, null, null, null, null, null, null));
        // These two configs differ only in the sixth argument, which is enough to make them
        // unequal.
        assertNotEquals(excluding, new AppConfig(null, null, null, null, null, blank, null, null, null, blank));
    }

    // Setup fetches the app configuration by app key, before the metadata; what comes back sets the metadata
    // fetch's intervals. Nothing stored: the failed fetch keeps the default (a retry after 2 minutes).
    @Test
    public void appConfigFetchedAtSetupSetsTheMetadataIntervals() throws Exception {
        Apptimize.setup(app, KEY);
        assertTrue(waitFor(() -> gets("/") == 1));
        // The 300 ms pause shows that no second fetch follows soon after the first, since the
        // default retry comes only after 2 minutes.
        Thread.sleep(300);
        assertEquals(1, gets("/"));

        // stored under the app key (the blank keys read every field from the one value): a retry after 50 ms
        SetupWork.current = null;                  // the app starts again
        // This config is served only at the app-key path, so the second setup fetches it there.
        server.put("/" + KEY, new JSONObject().put("", 50).toString());
        Apptimize.setup(app, KEY);
        try {
            // The second setup's first fetch makes two GETs on "/"; the third and fourth come from
            // the 50 ms retries.
            assertTrue(waitFor(() -> gets("/") >= 4));
        } finally {
            SetupWork.current.connectionRunner.setAppConfig(AppConfig.DEFAULT);
        }
        // One app-config GET per setup, two in all.
        assertEquals(2, gets("/" + KEY));
    }

    /**
     * Counts GET requests whose path matches exactly, so "/" does not count "/meta" or the app-key
     * path.
     */
    private long gets(String path) {
        return server.received("GET").stream().filter(r -> r.path.equals(path)).count();
    }

    // What is pending survives a restart (a new queue and store reading the same storage).
    @Test
    public void pendingEventsAndValuesSurviveRestart() throws Exception {
        EventQueue queue = new EventQueue(100);
        MetricsStore metrics = new MetricsStore(100);
        // The names "q" and "m" tie each store to its own storage, and the second pair reopens the
        // same two names.
        queue.persistWith(persistence("q"));
        metrics.persistWith(persistence("m"));
        record(queue, metrics);
        queue.close();
        metrics.close();

        EventQueue queue2 = new EventQueue(100);
        MetricsStore metrics2 = new MetricsStore(100);
        queue2.persistWith(persistence("q"));
        metrics2.persistWith(persistence("m"));
        assertEquals(3, queue2.getPendingEvents().size());
        // The restored values equal the first store's values: 1.0, 1.0 and 2.5.
        assertEquals(metrics.getResults().getValues(), metrics2.getResults().getValues());
        metrics2.addValue("signup", 1.0);
        // addValue adds to the restored count instead of starting over: 1.0 + 1.0 = 2.0.
        assertEquals(2.0, metrics2.getResults().getValues().get("signup"), 0);
    }

    private PersistenceManager persistence(String name) {
        return new PersistenceManager(new ConnectivityMonitor(app, null, runner), new StorageProvider(app, name), runner);
    }

    /**
     * Two counted events add 1.0 each, and the score is set to 2.5, so the queue holds three
     * events and the store holds three values.
     */
    private static void record(EventQueue queue, MetricsStore metrics) {
        queue.addEvent("signup", FeatureType.CUSTOM, new HashMap<String, Object>());
        metrics.addValue("signup", 1.0);
        queue.addEvent("purchase", FeatureType.CUSTOM, new HashMap<String, Object>());
        metrics.addValue("purchase", 1.0);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("", 2.5);
        queue.addEvent("score", FeatureType.CUSTOM, params);
        metrics.setValue("score", 2.5);
    }
}
