package com.apptimize;

// Fetches the app's configuration (AppConfig) from the backend by app id.
class ConfigFetcher {
    final String appId;
    private AppConfig config = AppConfig.NONE;

    ConfigFetcher(String appId) {
        this.appId = appId;
    }

    void fetch(ApiClient apiClient, String guid) {
        new ApiFetchTask(new ApiFetchHolder(this, apiClient, guid)).run();
    }

    synchronized AppConfig getConfig() {
        return config;
    }

    synchronized void setConfig(AppConfig config) {
        this.config = config;
    }
}
