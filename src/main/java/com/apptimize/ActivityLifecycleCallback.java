/*
 * Package-private callback for seven activity lifecycle events, each passed its Activity;
 * ApptimizeManager keeps registered instances in a list.
 */
package com.apptimize;

import android.app.Activity;

interface ActivityLifecycleCallback {
    void onCreated(Activity activity);

    void onStarted(Activity activity);

    void onResumed(Activity activity);

    void onPaused(Activity activity);

    void onStopped(Activity activity);

    void onSaveInstanceState(Activity activity);

    void onDestroyed(Activity activity);
}
