/*
 * Events that can be dispatched on their own or with an Activity.
 */
package com.apptimize;

import android.app.Activity;

public interface Event {
    void dispatch();

    void dispatch(Activity activity);
}
