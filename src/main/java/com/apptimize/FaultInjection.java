/*
 * Holds a public, static, mutable counter that any code can set; it is zero until something
 * assigns it.
 */
package com.apptimize;

public class FaultInjection {
    public static int packageInfoFailureCountdown;
}
