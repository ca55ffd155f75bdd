/*
 * Callback for a node walk; a false return tells the walker to stop.
 */
package com.apptimize;

public interface Visitor {
    boolean visit(NodeFilter node);
}
