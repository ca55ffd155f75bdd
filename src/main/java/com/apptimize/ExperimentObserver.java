package com.apptimize;

import java.util.Map;

/**
 * Forwards the events tracked by the experiment manager to the dashboard connection.
 */
class ExperimentObserver implements TrackingListener {
    final EventUploader this$0;

    ExperimentObserver(EventUploader uploader, AccessMarker marker) {
        this.this$0 = uploader;
    }

    @Override
    public void onTestTouched(long testId) {
        this$0.sendNotice(String.valueOf(testId));
    }

    @Override
    public void onEvent(String name, FeatureType type, Map<String, Object> attributes) {
        this$0.sendEvent(name, type, attributes);
    }
}
