/*
 * One process-wide mutable int flag, static and unsynchronized.
 */
package com.apptimize;

public class ConverterFlags {
    public static int flag;
}
