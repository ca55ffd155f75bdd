/*
 * Holds the ContextBuilder a context request is made from.
 */
package com.apptimize;

public class ContextRequest extends DebugFlags {
    final ContextBuilder<?> builder;

    ContextRequest(ContextBuilder<?> builder) {
        this.builder = builder;
    }
}
