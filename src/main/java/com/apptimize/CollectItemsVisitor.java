/*
 * A visitor that appends each EnrollmentRecord node it is shown to the caller's list. It always
 * returns true, so the walk goes on over every node.
 */
package com.apptimize;

import java.util.ArrayList;

class CollectItemsVisitor implements Visitor {
    final ExperimentSpec spec;
    final ArrayList<EnrollmentRecord> result;

    CollectItemsVisitor(ExperimentSpec spec, ArrayList<EnrollmentRecord> result) {
        this.spec = spec;
        this.result = result;
    }

    @Override
    public boolean visit(NodeFilter node) {
        if (node instanceof EnrollmentRecord) result.add((EnrollmentRecord) node);
        return true;
    }
}
