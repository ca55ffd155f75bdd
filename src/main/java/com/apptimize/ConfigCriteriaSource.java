/*
 * Keeps a reference to one RuntimeConfig, given at construction and never replaced.
 */
package com.apptimize;

// Criteria of the engine that come from the server's runtime options
public class ConfigCriteriaSource {
    final RuntimeConfig config;

    public ConfigCriteriaSource(RuntimeConfig config) {
        this.config = config;
    }
}
