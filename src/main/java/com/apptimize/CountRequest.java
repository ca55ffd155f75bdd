/*
 * Holds the CountBuilder a count request is made from.
 */
package com.apptimize;

public class CountRequest extends DebugFlags {
    final CountBuilder<?> builder;

    CountRequest(CountBuilder<?> builder) {
        this.builder = builder;
    }
}
