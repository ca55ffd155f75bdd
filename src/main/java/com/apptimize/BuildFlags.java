/*
 * Static on/off switches that start false; BridgeLoader passes debugEnabled to the native init.
 */
package com.apptimize;

public class BuildFlags {
    public static boolean debugEnabled;
    public static boolean tracingEnabled;
    public static boolean useStorageFile;
    public static boolean verboseViews;
    public static boolean recordBindings;
}
