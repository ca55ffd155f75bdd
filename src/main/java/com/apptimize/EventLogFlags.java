/*
 * One process-wide debug switch, static and unsynchronized.
 */
package com.apptimize;

public class EventLogFlags {
    public static boolean debugEnabled;
}
