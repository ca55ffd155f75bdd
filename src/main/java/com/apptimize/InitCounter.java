/*
 * Holds a public, static, mutable counter that any code can change; it starts at zero.
 */
package com.apptimize;

public class InitCounter {
    public static int count;
}
