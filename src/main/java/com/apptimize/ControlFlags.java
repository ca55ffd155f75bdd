/*
 * One process-wide mutable switch, static and unsynchronized.
 */
package com.apptimize;

public class ControlFlags {
    public static boolean shortCircuit;
}
