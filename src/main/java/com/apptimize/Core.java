/*
 * Pairs the app key with the device id in an immutable, serializable value; the fixed
 * serialVersionUID keeps serialized forms compatible while the class is unchanged.
 */
package com.apptimize;

import java.io.Serializable;

// What every request built for an upload shares: the app and the device it comes from.
public class Core implements Serializable {
    private static final long serialVersionUID = 0L;

    final String appKey;
    final String deviceId;

    Core(String appKey, String deviceId) {
        this.appKey = appKey;
        this.deviceId = deviceId;
    }
}
