package com.apptimize;

import java.util.ArrayList;

class CollectLinksVisitor implements Visitor {
    final ExperimentSpec this$0;
    final ArrayList<Link> val$result;

    CollectLinksVisitor(ExperimentSpec spec, ArrayList<Link> result) {
        this.this$0 = spec;
        this.val$result = result;
    }

    @Override
    public boolean visit(NodeFilter node) {
        if (node instanceof Link) val$result.add((Link) node);
        return true;
    }
}
