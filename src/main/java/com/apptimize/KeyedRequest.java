/*
 * Holds the KeyedBuilder it was made from, for package code to read.
 */
package com.apptimize;

public class KeyedRequest extends DebugFlags {
    final KeyedBuilder builder;

    KeyedRequest(KeyedBuilder builder) {
        this.builder = builder;
    }
}
