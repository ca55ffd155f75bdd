package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class FindByIdVisitor implements Visitor {
    final ExperimentSpec this$0;
    final long val$id;
    final AtomicReference<EnrollmentRecord> val$match;

    FindByIdVisitor(ExperimentSpec spec, long id, AtomicReference<EnrollmentRecord> match) {
        this.this$0 = spec;
        this.val$id = id;
        this.val$match = match;
    }

    @Override
    public boolean visit(NodeFilter node) {
        if (node instanceof EnrollmentRecord && ((EnrollmentRecord) node).getTestId().longValue() == val$id) {
            val$match.set((EnrollmentRecord) node);
            return false;
        }
        return true;
    }
}
