/*
 * Keeps an enabled flag that is persisted and uses it to answer whether network work may go ahead.
 * The constructor tries to build a MethodDispatcher, loads the stored flag and then applies an
 * explicit value if one is given. setEnabled updates the field, dispatches the change and persists
 * it. isConnected returns true at once while enabled; otherwise it inverts the static
 * checkConnectivity, whose result is cached for one second across all instances.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityMonitor implements StoreLock {
    private static final String tag;
    private static final String[] strings;

    /**
     * Time from Settings.currentTimeMillis of the last real query; it is null until the first
     * check, which forces a query.
     */
    public static Long lastCheckTime = null;
    /**
     * Cached result of the last query, shared by all instances and written only inside the
     * class-locked checkConnectivity.
     */
    private static boolean offline;

    private final Context context;
    private TaskRunner config;
    private MethodDispatcher dispatcher;

    /**
     * Guarded by the instance lock; while true, isConnected reports true without querying and
     * getConnectionState returns 1.
     */
    private boolean enabled = false;

    static {
        strings = new String[] {
                decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""),
                decode(""), decode(""), decode("")
        };
        tag = ConnectivityMonitor.class.getSimpleName();
    }

    // Decodes an obfuscated string literal with this class's key.
    private static String decode(String s) {
        // Each character is XORed with a key chosen by its index modulo 5, so the keys repeat
        // every five characters; index 7, for example, uses the key of case 2. The result is
        // interned.
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    private synchronized void setEnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public ConnectivityMonitor(Context context, Boolean enabled, TaskRunner config) {
        // Only the application context is kept, so a shorter-lived caller context such as an
        // Activity is not held by the monitor.
        this.context = context.getApplicationContext();
        this.config = config;

        // create dispatcher
        try {
            // If the method lookup fails, the error is logged and dispatcher stays null, and
            // setEnabled checks for that before dispatching.
            this.dispatcher = new MethodDispatcherBuilder(this).withMethod(strings[5], ConnectivityMonitor.class.getDeclaredMethod(""
                    , boolean.class)).build(config.getListener());
        } catch (NoSuchMethodException e) {
            Logger.errorFallbackThrowable(tag, strings[3], e);
        }

        // load the enabled flag
        this.enabled = KeyValueStore.getInstance().getBoolean(context, strings[4], false);
        // A null argument keeps the stored value. A non-null one goes through setEnabled, so it is
        // also dispatched and persisted.
        if (enabled != null) {
            setEnabled(enabled.booleanValue());
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public synchronized long getConnectionState() {
        // The flag maps to 1 when enabled and to 0 otherwise, and setEnabled hands this value to
        // the dispatcher.
        return enabled ? 1L : 0L;
    }

    public synchronized boolean isConnected() {
        if (enabled) {
            Logger.debugFallbackLocal(tag, strings[8]);
            return true;
        }
        // checkConnectivity returns true for offline, so negating it gives true when a network is
        // connected or connecting, and also when the permission or debug path leaves offline
        // false.
        return !checkConnectivity(context, config.getSettings());
    }

    public synchronized static boolean checkConnectivity(Context context, Settings settings) {
        final boolean debug = DebugFlags.debug;

        final long now = settings.currentTimeMillis();
        // The system is queried at most once per 1000 ms: if lastCheckTime is 5000, a call at 5999
        // reuses the cached value and a call at 6000 queries again.
        if (lastCheckTime == null || now >= lastCheckTime + 1000) {
            // Resetting first means that without the permission the result is online, because the
            // query below is skipped.
            offline = false;

            final String ACCESS_NETWORK_STATE = strings[1];
            if (context.getApplicationContext().checkCallingOrSelfPermission(ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(strings[0]);
                NetworkInfo network = connectivity.getActiveNetworkInfo();
                // A missing active network counts as offline, the same as one that is neither
                // connected nor connecting.
                if (null == network || !network.isConnectedOrConnecting()) {
                    Logger.debugFallbackLocal(tag, strings[2]);
                    offline = true;
                }
                if (debug) {
                    offline = false;
                }
            }
            // With the debug flag set the result is always online, whether or not the permission
            // was granted.
            if (debug) {
                offline = false;
            }

            // The timestamp is updated even when the query was skipped, so that result is also
            // reused for the next second.
            lastCheckTime = now;
        }

        return offline;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        // The field is set before dispatching, so getConnectionState already reports the new
        // value.
        setEnabledFlag(enabled);
        if (dispatcher != null)
            dispatcher.dispatch(strings[7], getConnectionState(), new Object[] {enabled});
        // The value is persisted after the dispatch on every call, even when it has not changed.
        KeyValueStore.getInstance().putBoolean(context, strings[6], enabled);
    }
}
