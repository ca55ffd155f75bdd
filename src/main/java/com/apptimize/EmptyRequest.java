/*
 * Holds the EmptyBuilder an empty request is made from.
 */
package com.apptimize;

public class EmptyRequest extends DebugFlags {
    final EmptyBuilder<?> builder;

    EmptyRequest(EmptyBuilder<?> builder) {
        this.builder = builder;
    }
}
