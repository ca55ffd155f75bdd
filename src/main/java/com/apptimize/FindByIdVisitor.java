/*
 * Visits nodes looking for the EnrollmentRecord whose test id equals id. The match goes into the
 * shared AtomicReference, which the caller reads after the walk.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class FindByIdVisitor implements Visitor {
    final ExperimentSpec spec;
    final long id;
    final AtomicReference<EnrollmentRecord> match;

    FindByIdVisitor(ExperimentSpec spec, long id, AtomicReference<EnrollmentRecord> match) {
        this.spec = spec;
        this.id = id;
        this.match = match;
    }

    @Override
    public boolean visit(NodeFilter node) {
        if (node instanceof EnrollmentRecord && ((EnrollmentRecord) node).getTestId().longValue() == id) {
            match.set((EnrollmentRecord) node);
            // The visit returns false for the matching record and true for every other node.
            return false;
        }
        return true;
    }
}
