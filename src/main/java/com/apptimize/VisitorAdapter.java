/*
 * Pre-order walk: the inner visitor sees a node before any of its children.
 */
package com.apptimize;

// Walks a node and its descendants, stopping as soon as the inner visitor returns false
public class VisitorAdapter implements Visitor {
    private final Visitor inner;

    public VisitorAdapter(Visitor inner) {
        this.inner = inner;
    }

    @Override
    public boolean visit(NodeFilter node) {
        if (!inner.visit(node)) return false;
        for (NodeFilter child : node.getChildren()) {
            // Gives each child this adapter, not the inner visitor; any false result returns at
            // once and skips the remaining siblings.
            if (!child.accepts(this)) return false;
        }
        return true;
    }
}
