/*
 * Holds the install's device id, created lazily as a random UUID unless one is set, plus equality,
 * map filtering and file reading helpers.
 */
package com.apptimize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The device id of this install, and small null-safe helpers.
 */
class DeviceIds {
    private static volatile String deviceId;

    static void setDeviceId(String id) {
        deviceId = id;
    }

    /**
     * Synchronized so two first callers can't each generate a different UUID; the same id is
     * returned until setDeviceId changes it, and setting null makes the next call generate a fresh
     * one.
     */
    static synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    /**
     * same, equal and objectsEqual all delegate to ObjectUtils.areEqual and give identical
     * answers.
     */
    static boolean same(String a, String b) {
        return ObjectUtils.areEqual(a, b);
    }

    static boolean equal(String a, String b) {
        return ObjectUtils.areEqual(a, b);
    }

    static boolean objectsEqual(Object a, Object b) {
        return ObjectUtils.areEqual(a, b);
    }

    /**
     * Returns a new map of the entries whose value is an instance of type; null values never
     * match, since isInstance(null) is false.
     */
    static Map filterByType(Map map, Class<?> type) {
        Map result = new HashMap();
        for (Object e : map.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            if (type.isInstance(entry.getValue())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    static String readFile(File file) {
        // Null, a missing path or a directory gives null, as does an IOException; otherwise the
        // content comes back trimmed.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return ApiClient.read(new FileInputStream(file)).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
