/*
 * A filter node that, by default, has no children and accepts a visitor by handing itself to it.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

public interface NodeFilter {
    public default List<NodeFilter> getChildren() {
        return Collections.emptyList();
    }

    public default boolean accepts(Visitor v) {
        return v.visit(this);
    }
}
