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

    private static void init(String appId, final boolean forced, final boolean rollout) {
        StateManager.initialize(RuntimeEnvironment.getApplication(), appId, new StateRules() {
            public boolean isForced() {
                return forced;
            }

            public boolean isRollout() {
                return rollout;
            }
        });
    }

    // J16: forced rules, a rollout in and out, no rollout, and an app id that is not a UUID.
    @Test
    public void stateFromAppIdAndRules() {
        init(HIGH, true, true);
        assertTrue(StateManager.isEnabled());
        assertFalse(StateManager.isActive());
        init(HIGH, true, false);
        assertFalse(StateManager.isEnabled());
        assertEquals(SdkState.d.getValue(), StateManager.getStateValue());

        init(LOW, false, true);
        assertTrue(StateManager.isEnabled());
        assertTrue(StateManager.isActive());
        init(HIGH, false, true);
        assertFalse(StateManager.isEnabled());
        assertEquals(SdkState.a.getValue(), StateManager.getStateValue());
        init(LOW, false, false);
        assertTrue(StateManager.isDeferred());

        init("not-a-uuid", false, true);
        assertFalse(StateManager.isEnabled() || StateManager.isDeferred() || StateManager.isActive());
        assertEquals(SdkState.d.getValue(), StateManager.getStateValue());
    }

    // J16: the device's connectivity as Robolectric's ConnectivityManager reports it (the SDK asks for its
    // service and permission under its blank names, so the test provides them under those names);
    // setEnabled forces "connected" and is kept for the next monitor.
    @Test
    public void connectivityOnAndOff() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ((ShadowContextImpl) org.robolectric.shadow.api.Shadow.extract(app.getBaseContext())).setSystemService("", cm);
        shadowOf(app).grantPermissions("");
        ConnectivityMonitor monitor = new ConnectivityMonitor(app, null, Apptimize.services);

        ConnectivityMonitor.lastCheckTime = null;
        assertTrue(monitor.isConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        ConnectivityMonitor.lastCheckTime = null;
        assertFalse(monitor.isConnected());
        assertTrue(ConnectivityMonitor.checkConnectivity(app, new Settings()));

        monitor.setEnabled(true);
        assertTrue(monitor.isConnected());
        assertEquals(1L, monitor.getConnectionState());
        assertTrue(new ConnectivityMonitor(app, null, Apptimize.services).isEnabled());
    }
}
