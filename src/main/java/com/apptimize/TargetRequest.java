/*
 * Holds the TargetBuilder it was made from, as a kind of DebugFlags.
 */
package com.apptimize;

public class TargetRequest extends DebugFlags {
    final TargetBuilder builder;

    TargetRequest(TargetBuilder builder) {
        this.builder = builder;
    }
}
