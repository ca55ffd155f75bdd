package com.apptimize;

public class DebugFlags2 {
    public static boolean debugEnabled;
}
