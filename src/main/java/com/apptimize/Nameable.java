package com.apptimize;

import android.app.Activity;

public interface Nameable {
    String getName();

    void onActivity(Activity activity);
}
