/*
 * Holds the app id and the runner whose app config the fetched result replaces.
 */
package com.apptimize;

// Fetches the app's configuration (AppConfig) from the backend by app id, on the SDK's scheduler;
// the configuration that comes back sets the metadata fetch's intervals.
class ConfigFetcher {
    final String appId;
    private final ConnectionRunner connectionRunner;

    ConfigFetcher(String appId, ConnectionRunner connectionRunner) {
        this.appId = appId;
        this.connectionRunner = connectionRunner;
    }

    void fetch(ApiClient apiClient, String guid) {
        // Each call creates a new task on the runner's scheduler and runs it at once; the
        // ApiFetchHolder carries this fetcher, the client and the guid.
        connectionRunner.storeOwner.getScheduler().createTask(new ApiFetchTask(new ApiFetchHolder(this, apiClient, guid))).scheduleNow();
    }

    void setConfig(AppConfig config) {
        // Stores the config on the runner under the runner's lock, so the next finish takes its
        // intervals from it.
        connectionRunner.setAppConfig(config);
    }
}
