/*
 * Writes one verbose log line joining the key's name and the string form of the method.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Debug builds: logs each bound property the app set itself, and the method it used. */
class Recorder {
    private static final String TAG = Recorder.class.getSimpleName();

    static void record(PropertyKey<?, ?, ?> key, Method method) {
        Logger.verbose(TAG, "" + key.getName() + method);
    }
}
