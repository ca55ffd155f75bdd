package com.apptimize;

import java.util.List;

public interface NodeFilter {
    public List<NodeFilter> getChildren();

    public boolean accepts(Visitor v);
}
