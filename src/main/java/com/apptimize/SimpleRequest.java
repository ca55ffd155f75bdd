/*
 * Holds the SimpleBuilder it was made from, as a kind of DebugFlags.
 */
package com.apptimize;

public class SimpleRequest extends DebugFlags {
    final SimpleBuilder<?> builder;

    SimpleRequest(SimpleBuilder<?> builder) {
        this.builder = builder;
    }
}
