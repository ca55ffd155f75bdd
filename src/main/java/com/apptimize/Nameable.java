/*
 * Callback that receives the activity handed over by MainThreadDispatcher.
 */
package com.apptimize;

import android.app.Activity;

public interface Nameable {
    void onActivity(Activity activity);
}
