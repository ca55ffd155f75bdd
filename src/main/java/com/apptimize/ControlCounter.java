/*
 * One process-wide mutable counter, static and read and written without synchronization.
 */
package com.apptimize;

public class ControlCounter {
    public static int count;
}
