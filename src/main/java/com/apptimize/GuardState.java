/*
 * Holds a public, static, mutable counter that any code can change; it starts at zero.
 */
package com.apptimize;

public class GuardState {
    public static int counter;
}
