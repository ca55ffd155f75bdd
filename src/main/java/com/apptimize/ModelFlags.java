/*
 * One shared static switch, false until some code sets it.
 */
package com.apptimize;

public class ModelFlags {
    public static boolean enabled;
}
