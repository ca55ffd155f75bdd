/*
 * Walks depth first in pre-order: it runs the inner visitor on a node, then re-enters itself
 * through each child's accepts.
 */
package com.apptimize;

// Walks a node and all of its descendants
public class ChildrenVisitor implements Visitor {
    private final Visitor inner;

    public ChildrenVisitor(Visitor inner) {
        this.inner = inner;
    }

    @Override
    public boolean visit(NodeFilter node) {
        // The inner visitor's result is ignored, so the walk never stops early and always reports
        // true.
        inner.visit(node);
        for (NodeFilter child : node.getChildren()) {
            child.accepts(this);
        }
        return true;
    }
}
