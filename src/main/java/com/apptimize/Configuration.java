/*
 * Counts reported errors per code in an EnumMap and stores certificate values per key. Counting
 * and storing are synchronized on the instance.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.Map;

/**
 * Collects the errors and the configuration values the SDK reports while it runs.
 */
public class Configuration {
    private final Map<ErrorCode, Integer> counts = new EnumMap<>(ErrorCode.class);
    private final Map<ConfigKey, CertificateValue> values = new EnumMap<>(ConfigKey.class);

    public void report(ErrorCode code, Map<String, String> info) {
        reportError(code);
        // Extra info only adds a debug log line; null or empty info logs nothing beyond the count.
        if (info != null && !info.isEmpty()) {
            Logger.debug("", "" + code + "" + info);
        }
    }

    public void report(ErrorCode code) {
        report(code, null);
    }

    public synchronized void reportError(ErrorCode code) {
        Integer n = counts.get(code);
        // The first report stores 1 and each later one adds 1, so three reports give a count of 3.
        counts.put(code, n == null ? 1 : n + 1);
    }

    public void record(ErrorCode code) {
        reportError(code);
    }

    public synchronized int getCount(ErrorCode code) {
        Integer n = counts.get(code);
        // A code that was never reported reads as 0.
        return n == null ? 0 : n;
    }

    public synchronized void put(ConfigKey key, CertificateValue value) {
        values.put(key, value);
    }
}
