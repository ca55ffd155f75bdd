/*
 * Captures an experiment spec, its url hash, an etag and a force flag at construction and passes
 * them unchanged to ExperimentManager.processEvent when run.
 */
package com.apptimize;

class FetchMetaDataTask extends Task {

    final ExperimentSpec metaData;
    final String urlHash;
    final String etag;
    final boolean force;
    final ExperimentManager manager;

    FetchMetaDataTask(ExperimentManager manager, ExperimentSpec metaData, String urlHash, String etag, boolean force) {
        super();
        this.manager = manager;
        this.metaData = metaData;
        this.urlHash = urlHash;
        this.etag = etag;
        this.force = force;
    }

    @Override
    public void run() {
        manager.processEvent(metaData, urlHash, etag, force);
    }
}
