/*
 * A visitor that adds the enrollments of every TargetSpec node it meets to the given list, in
 * visit order. Other nodes are skipped, and the walk never stops early.
 */
package com.apptimize;

import java.util.ArrayList;

class CollectAllVisitor implements Visitor {
    final ExperimentSpec spec;
    final ArrayList<Enrollment> result;

    CollectAllVisitor(ExperimentSpec spec, ArrayList<Enrollment> result) {
        this.spec = spec;
        this.result = result;
    }

    @Override
    public boolean visit(NodeFilter node) {
        if (node instanceof TargetSpec) result.addAll(((TargetSpec) node).getEnrollments());
        return true;
    }
}
