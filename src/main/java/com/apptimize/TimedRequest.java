/*
 * A DebugFlags that also keeps the TimedBuilder it was made from.
 */
package com.apptimize;

public class TimedRequest extends DebugFlags {
    final TimedBuilder builder;

    TimedRequest(TimedBuilder builder) {
        this.builder = builder;
    }
}
