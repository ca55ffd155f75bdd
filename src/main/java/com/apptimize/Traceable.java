/*
 * Holds three public static ints that the whole program shares; each is zero until it is set.
 */
package com.apptimize;

public class Traceable {
    public static int counter;
    public static int debugCounter;
    public static int branchFlag;
}
