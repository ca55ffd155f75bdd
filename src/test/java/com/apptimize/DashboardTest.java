/*
 * Integration tests that run the SDK's setup against a DashboardStandIn and watch the
 * EventUploader's connection. The first test has the uploader connect once an activity reaches the
 * foreground. It then checks the opening messages, a forwarded event and a log line, and finally a
 * dashboard command and the disconnect as seen by a recording command handler. The second test
 * starts with nothing listening on the port and checks that the uploader connects once a dashboard
 * appears there. Received lines are parsed as JSON and polled until a check matches.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends SdkTestBase {
    private DashboardStandIn dashboard;
    private EventUploader uploader;

    public DashboardTest() {
        super(false);
    }

    /** Records what the uploader hands to the command handler, then passes it on to the visual editor's. */
    static class RecordingHandler implements CommandHandler {
        final CommandHandler next;
        /**
         * Guarded by this object's monitor: record appends and notifies, and await reads the size
         * under the same lock.
         */
        final List<String> calls = new ArrayList<>();

        RecordingHandler(CommandHandler next) {
            this.next = next;
        }

        private synchronized void record(String call) {
            calls.add(call);
            notifyAll();
        }

        /**
         * Waits in 50 ms slices until count calls have been recorded or about 5000 ms have passed,
         * then reports whether the count was reached; the loop also absorbs spurious wake-ups.
         */
        synchronized boolean await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (calls.size() < count && System.currentTimeMillis() < end) {
                wait(50);
            }
            return calls.size() >= count;
        }

        /**
         * Only refresh and the no-argument handle are passed on to the wrapped handler; every
         * other call is only recorded.
         */
        public void refresh() { record("refresh"); if (next != null) next.refresh(); }
        public void accept(JSONObject c) { record("accept"); }
        public void receive(JSONObject c) { record("receive"); }
        public void handle(JSONObject c) { record("handle1"); }
        public void handle() { record("handle"); if (next != null) next.handle(); }
        public void consume(JSONObject c) { record("consume"); }
        public void update(JSONObject c) { record("update"); }
        public void process(JSONObject c) { record("process"); }
    }

    private static List<JSONObject> json(List<String> lines) {
        List<JSONObject> out = new ArrayList<>();
        for (String line : lines) {
            try {
                // Lines that do not parse are dropped, so the result can be shorter than the
                // input.
                out.add(new JSONObject(line));
            } catch (JSONException notJson) {
                // not a dashboard message
            }
        }
        return out;
    }

    interface LineCheck {
        boolean matches(JSONObject line) throws JSONException;
    }

    private boolean awaitLine(LineCheck check) throws Exception {
        return waitFor(() -> {
            try {
                for (JSONObject line : json(dashboard.received())) {
                    if (check.matches(line)) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                // The lambda cannot throw a checked JSONException, so any failure is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        });
    }

    private SetupWork setUp(String address) {
        // The host is set before setup, and each call uses a key made from System.nanoTime(), so
        // no two runs share one; setup must leave SetupWork.current set.
        setHost(address);
        Apptimize.setup(app, String.valueOf(System.nanoTime()));
        SetupWork work = SetupWork.current;
        assertNotNull(work);
        return work;
    }

    @After
    public void tearDown() throws Exception {
        if (uploader != null) {
            uploader.stop();
        }
        if (dashboard != null) {
            dashboard.close();
        }
    }

    @Test
    public void setupSdkTalksToTheDashboard() throws Exception {
        dashboard = new DashboardStandIn();
        SetupWork work = setUp(dashboard.address());
        uploader = work.uploader;
        ApptimizeVar.create("", String.class, "");
        // The recorder wraps the uploader's existing handler, so refresh and handle still reach
        // it.
        RecordingHandler handler = new RecordingHandler(uploader.commandHandler);
        uploader.setCommandHandler(handler);
        // setup leaves the connection resumed when it has an address (a no-op then; it resumes it otherwise)
        uploader.setSuspended(false);
        assertFalse(uploader.isConnected());      // still paused until the app is in front

        // the app comes to the foreground: the uploader connects
        Robolectric.buildActivity(Activity.class).setup();
        // The dashboard is given up to 5000 ms for the connection and then for the first four
        // messages.
        assertTrue(dashboard.awaitClients(1, 1, 5000));
        assertTrue(dashboard.awaitMessages(4, 5000));
        assertTrue(uploader.isConnected());
        List<JSONObject> sent = json(dashboard.received());
        assertEquals(4, sent.size());            // init, session, variables, known keys
        assertTrue(sent.get(2).getJSONArray("").length() >= 1);   // the registered variable

        // an event tracked by the app is forwarded (wrapped: {"": {"": attributes}})
        work.sdk.recordEvent("");
        assertTrue(awaitLine(line -> line.optJSONObject("") != null && line.getJSONObject("").optJSONObject("") != null));

        // while attached, the SDK's log goes to the dashboard too
        String logged = String.valueOf(System.nanoTime());
        Logger.errorFallback("", logged);
        assertTrue(awaitLine(line -> logged.equals(line.optString(""))));

        // A dashboard message with a blank key and value reaches the handler as refresh.
        dashboard.send(new JSONObject().put("", ""));
        assertTrue(handler.await(1));
        assertEquals("refresh", handler.calls.get(0));

        // Stopping the uploader drops the connection, and the handler's second call is the
        // no-argument handle.
        uploader.stop();
        assertTrue(dashboard.awaitClients(1, 0, 5000));
        assertTrue(handler.await(2));
        assertEquals("handle", handler.calls.get(1));
        assertFalse(uploader.isConnected());
    }

    @Test
    public void refusedConnectionIsTriedAgain() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the probe leaves nothing listening there,
        // so the first connection is refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        String address = "127.0.0.1:" + port;
        SetupWork work = setUp(address);
        uploader = new EventUploader("", "", "", address, new ConnectionOptions(1000, 100), work.manager,
                work.connectionRunner, work.runner, false);
        uploader.setPaused(false);
        // The transport's detail text becomes non-empty once the refused attempt has been
        // recorded.
        waitFor(() -> !uploader.transport.getDetail().isEmpty());
        assertFalse(uploader.transport.getDetail().isEmpty());   // refused, the reason kept
        assertFalse(uploader.isConnected());

        // Only now does something listen on the port; a later attempt by the uploader connects,
        // sends its four opening messages and clears the detail.
        dashboard = new DashboardStandIn(port);
        assertTrue(dashboard.awaitClients(1, 1, 5000));
        assertTrue(dashboard.awaitMessages(4, 5000));
        assertTrue(uploader.isConnected());
        assertTrue(uploader.transport.getDetail().isEmpty());
    }
}
