/*
 * Callback for a test being touched, by id, and for named events that carry a feature type and
 * parameters.
 */
package com.apptimize;

import java.util.Map;

public interface TrackingListener {
    void onTestTouched(long testId);

    void onEvent(String name, FeatureType type, Map<String, Object> params);
}
