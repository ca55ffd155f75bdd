package com.apptimize;

import java.util.ArrayList;

class CollectAllVisitor implements Visitor {
    final ExperimentSpec this$0;
    final ArrayList<Enrollment> val$result;

    CollectAllVisitor(ExperimentSpec spec, ArrayList<Enrollment> result) {
        this.this$0 = spec;
        this.val$result = result;
    }

    @Override
    public boolean visit(NodeFilter node) {
        if (node instanceof TargetSpec) val$result.addAll(((TargetSpec) node).getEnrollments());
        return true;
    }
}
