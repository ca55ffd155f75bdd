/*
 * Holds the ListBuilder it was made from, for package code to read.
 */
package com.apptimize;

public class ListRequest extends DebugFlags {
    final ListBuilder builder;

    ListRequest(ListBuilder builder) {
        this.builder = builder;
    }
}
