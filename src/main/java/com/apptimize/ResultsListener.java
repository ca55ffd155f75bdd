/*
 * Receives a MetricsStore together with a ResultsV3 read from that store.
 */
package com.apptimize;

public interface ResultsListener {
    void onResults(MetricsStore state, ResultsV3 results);
}
