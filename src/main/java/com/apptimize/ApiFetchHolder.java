/*
 * Immutable holder grouping a ConfigFetcher, an ApiClient and a guid string.
 */
package com.apptimize;

class ApiFetchHolder {
    final ConfigFetcher owner;
    final ApiClient apiClient;
    final String guid;

    ApiFetchHolder(ConfigFetcher owner, ApiClient apiClient, String guid) {
        this.owner = owner;
        this.apiClient = apiClient;
        this.guid = guid;
    }
}
