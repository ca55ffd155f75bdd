/*
 * Passes tracked events to the uploader: a touched test is sent as a notice holding its decimal
 * id, and other events are sent with their name, type and attributes unchanged.
 */
package com.apptimize;

import java.util.Map;

/**
 * Forwards the events tracked by the experiment manager to the dashboard connection.
 */
class ExperimentObserver implements TrackingListener {
    final EventUploader uploader;

    ExperimentObserver(EventUploader uploader, AccessMarker marker) {
        this.uploader = uploader;
    }

    @Override
    public void onTestTouched(long testId) {
        uploader.sendNotice(String.valueOf(testId));
    }

    @Override
    public void onEvent(String name, FeatureType type, Map<String, Object> attributes) {
        uploader.sendEvent(name, type, attributes);
    }
}
