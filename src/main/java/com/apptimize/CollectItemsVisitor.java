package com.apptimize;

import java.util.ArrayList;

class CollectItemsVisitor implements Visitor {
    final ExperimentSpec this$0;
    final ArrayList<EnrollmentRecord> val$result;

    CollectItemsVisitor(ExperimentSpec spec, ArrayList<EnrollmentRecord> result) {
        this.this$0 = spec;
        this.val$result = result;
    }

    @Override
    public boolean visit(NodeFilter node) {
        if (node instanceof EnrollmentRecord) val$result.add((EnrollmentRecord) node);
        return true;
    }
}
