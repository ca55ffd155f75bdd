/*
 * Checks that the flush handler's results controller and setup's metrics store are wired together.
 * A listener added to the controller is told the current results straight away. An upload the
 * server accepts tells it again, with the same store and the recorded value.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinedPartsTest extends SdkTestBase {

    // The results controller holds setup's metrics store; a new listener is told the
    // current results at once, and an accepted upload tells it the results that went out.
    @Test
    public void acceptedUploadNotifiesResultsListeners() throws Exception {
        Apptimize.setup(app, KEY);
        SetupWork parts = SetupWork.current;
        final List<ResultsV3> told = new ArrayList<ResultsV3>();
        final List<MetricsStore> stores = new ArrayList<MetricsStore>();
        parts.flushHandler.results.addListener(new ResultsListener() {
            @Override
            public void onResults(MetricsStore state, ResultsV3 results) {
                stores.add(state);
                told.add(results);
            }
        });
        // The listener ran inside addListener, with zero results.
        assertEquals(1, told.size());
        assertEquals(0, told.get(0).getResultCount());

        parts.sdk.recordValue("score", 2.5);
        MetricsStore metrics = stores.get(0);
        ResultsV3 results = metrics.getResults();
        // The upload carries the results taken from the store the listener was given; a non-null
        // return and one POST at the server show that it went out.
        assertNotNull(parts.flushHandler.upload(Collections.singletonList("results"), null, results, new HashMap(),
                new HashMap<String, Object>(), 100, new ArrayList<JSONObject>(), null));
        assertEquals(1, server.received("POST").size());
        assertEquals(2, told.size());
        assertSame(metrics, stores.get(1));
        assertEquals(2.5, told.get(1).getValues().get("score"), 0);
    }
}
