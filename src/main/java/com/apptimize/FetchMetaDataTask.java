package com.apptimize;

class FetchMetaDataTask extends Task {

    final ExperimentSpec val$metaData;
    final String val$urlHash;
    final String val$etag;
    final boolean val$force;
    final ExperimentManager this$0;

    FetchMetaDataTask(ExperimentManager experimentmanager, ExperimentSpec experimentspec, String s, String s1, boolean flag) {
        super();
        this$0 = experimentmanager;
        val$metaData = experimentspec;
        val$urlHash = s;
        val$etag = s1;
        val$force = flag;
    }

    @Override
    public void run() {
        this$0.processEvent(val$metaData, val$urlHash, val$etag, val$force);
    }
}
