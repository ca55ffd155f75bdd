/*
 * Checks StateManager's decisions from an app id and a pair of forced and rollout rules, and
 * ConnectivityMonitor's reports. state initializes the manager afresh for each case and joins its
 * four reports into one string, so each assertion compares enabled, deferred, active and the state
 * value at once. The connectivity test registers Robolectric's ConnectivityManager and a granted
 * permission where the monitor looks, and nulls the static last-check time before each isConnected
 * call so the earlier check's time does not carry into the next.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
public class StateTest {
    // low 28 bits of the app id: 1 is inside every rollout fraction, 0xfffffff outside all of them
    static final String LOW = "0a1b2c3d-1111-2222-3333-000000000001";
    static final String HIGH = "0a1b2c3d-1111-2222-3333-00000fffffff";

    // Initializes the state manager with the app id and rules; gives what it then reports:
    // enabled, deferred, active, state value.
    private static String state(String appId, final boolean forced, final boolean rollout) {
        // Each call initializes the manager again, so every case overwrites the previous one's
        // state.
        StateManager.initialize(RuntimeEnvironment.getApplication(), appId, new StateRules() {
            public boolean isForced() {
                return forced;
            }

            public boolean isRollout() {
                return rollout;
            }
        });
        return StateManager.isEnabled() + " " + StateManager.isDeferred() + " " + StateManager.isActive() + " "
                + StateManager.getStateValue();
    }

    // Forced rules, a rollout in and out, no rollout, and an app id that is not a UUID.
    @Test
    public void stateFromAppIdAndRules() {
        // Forced with rollout: enabled but not active, even for an app id outside every fraction.
        assertEquals("true false false " + SdkState.i.getValue(), state(HIGH, true, true));
        assertEquals("false false false " + SdkState.d.getValue(), state(HIGH, true, false));
        // An app id inside the rollout fraction is enabled and active.
        assertEquals("true false true " + SdkState.j.getValue(), state(LOW, false, true));
        // The same rollout with the id outside every fraction disables the SDK.
        assertEquals("false false false " + SdkState.a.getValue(), state(HIGH, false, true));
        // Without forcing or rollout, an id inside the fraction is only deferred.
        assertEquals("false true false " + SdkState.b.getValue(), state(LOW, false, false));
        // An app id that is not a UUID gives the same report as forced without rollout.
        assertEquals("false false false " + SdkState.d.getValue(), state("not-a-uuid", false, true));
    }

    // The device's connectivity as Robolectric's ConnectivityManager reports it (the SDK asks for its
    // service and permission under its blank names, so the test provides them under those names);
    // setEnabled forces "connected" and is kept for the next monitor.
    @Test
    public void connectivityOnAndOff() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ((ShadowContextImpl) org.robolectric.shadow.api.Shadow.extract(app.getBaseContext())).setSystemService("", cm);
        shadowOf(app).grantPermissions("");
        // Built after the service and permission are in place, so its checks see them.
        ConnectivityMonitor monitor = new ConnectivityMonitor(app, null, Apptimize.services);

        ConnectivityMonitor.lastCheckTime = null;
        assertTrue(monitor.isConnected());
        // With no active network the next fresh check reports disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        ConnectivityMonitor.lastCheckTime = null;
        assertFalse(monitor.isConnected());
        // The static check with default Settings still returns true after the active network was
        // removed.
        assertTrue(ConnectivityMonitor.checkConnectivity(app, new Settings()));

        // setEnabled(true) makes the monitor report connected though no network is active, with
        // connection state 1.
        monitor.setEnabled(true);
        assertTrue(monitor.isConnected());
        assertEquals(1L, monitor.getConnectionState());
        // A monitor built after setEnabled starts enabled too.
        assertTrue(new ConnectivityMonitor(app, null, Apptimize.services).isEnabled());
    }
}
