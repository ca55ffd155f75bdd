/*
 * Each instance captures the device model and OS release from android.os.Build when constructed;
 * the platform is always ANDROID.
 */
package com.apptimize;

import android.os.Build;

class DeviceInfo {
    static int flag;

    enum Platform {
        ANDROID;

        String getName() {
            return name();
        }
    }

    final Platform platform = Platform.ANDROID;
    final String model = Build.MODEL;
    final String version = Build.VERSION.RELEASE;
}
