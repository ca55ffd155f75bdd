/*
 * Public callbacks for an activity launched or brought to the foreground, and for backgrounding,
 * which carries no activity.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityListener {
    void onLaunched(Activity activity);

    void onForeground(Activity activity);

    void onBackground();
}
