/*
 * A visitor that appends each Link node it is shown to the caller's list. It returns true every
 * time, so no walk is cut short.
 */
package com.apptimize;

import java.util.ArrayList;

class CollectLinksVisitor implements Visitor {
    final ExperimentSpec spec;
    final ArrayList<Link> result;

    CollectLinksVisitor(ExperimentSpec spec, ArrayList<Link> result) {
        this.spec = spec;
        this.result = result;
    }

    @Override
    public boolean visit(NodeFilter node) {
        if (node instanceof Link) result.add((Link) node);
        return true;
    }
}
