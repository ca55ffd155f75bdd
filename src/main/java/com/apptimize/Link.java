package com.apptimize;

import java.util.Collections;
import java.util.List;

// A URL the model refers to
public class Link implements NodeFilter {
    private final String url;

    public Link(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public List<NodeFilter> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean accepts(Visitor v) {
        return v.visit(this);
    }
}
