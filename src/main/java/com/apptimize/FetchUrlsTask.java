/*
 * Fetches a list of URLs through an ApiClient. Before each request it logs the URL and advances
 * the connection runner's progress. Every fetch reports back through a ResultCallback built around
 * this task.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

class FetchUrlsTask extends Task {

    final List urls;
    final ApiClient apiClient;
    final String urlsHash;
    final ConnectionRunner runner;

    FetchUrlsTask(ConnectionRunner connectionRunner, List urls, ApiClient apiClient, String urlsHash) {
        super();
        runner = connectionRunner;
        this.urls = urls;
        this.apiClient = apiClient;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        boolean flag = ConfigFlags.enabled;
        // The list is untyped, so each element is cast to String, and an element of any other type
        // throws ClassCastException.
        for(Iterator iterator = urls.iterator(); iterator.hasNext();){
        	String url = (String)iterator.next();
        	String logMessage = logPrefix + url;
        	Logger.verboseFallback(ConnectionRunner.TAG, logMessage);
        	runner.updateProgress();
            apiClient.fetch(url, "", new ResultCallback(this));
            
            // When ConfigFlags.enabled is true, only the first URL is fetched before run returns.
            if(flag)
            	return;
        }

    }
    private static final String logPrefix;
    // Decodes the XOR-obfuscated string at class load.
    static {
        char[] c = "".toCharArray();
        for (int i=0; c.length > i; i++) {
          switch (i % 5) {
            case 0 : c[i] = (char) (c[i] ^ 4); break;
            case 1 : c[i] = (char) (c[i] ^ 127); break;
            case 2 : c[i] = (char) (c[i] ^ 95); break;
            case 3 : c[i] = (char) (c[i] ^ 52); break;
            default: c[i] = (char) (c[i] ^ 78); break;
          }
        }
        logPrefix = new String(c).intern();
      }
}
