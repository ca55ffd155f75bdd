/*
 * Static state for two setup checks: isSetUp is true only when both reflectionOk and hookOk are
 * set, and describeState prints both flags.
 */
package com.apptimize;

public class Config {
    public static boolean reflectionOk;
    public static boolean hookOk;
    public static int mode;

    public static boolean isSetUp() {
        return reflectionOk && hookOk;
    }

    public static String describeState() {
        return "" + reflectionOk + "" + hookOk;
    }

    public static void checkGc() {
        // Sets only reflectionOk; hookOk is left as it was.
        reflectionOk = true;
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
