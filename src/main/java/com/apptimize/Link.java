/*
 * Holds one URL, fixed at construction, as a node filter.
 */
package com.apptimize;

// A URL the model refers to
public class Link implements NodeFilter {
    private final String url;

    public Link(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
