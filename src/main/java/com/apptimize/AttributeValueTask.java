/*
 * Looks up one user attribute and passes the result back through an AtomicReference the caller
 * supplies, so the thread that submitted the task can read the value once the task has run.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class AttributeValueTask extends Task {
    /**
     * Shared with the caller; run() writes the setting here, and leaves it untouched when the
     * guard stops the task or no attribute store exists.
     */
    final AtomicReference returnValue;
    final AttributeRequest request;

    AttributeValueTask(AttributeRequest request, AtomicReference returnValue) {
        this.request = request;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        // When the API guard exists and its log call returns true, the task ends before reading
        // anything.
        if (Apptimize.apiGuard != null && Apptimize.apiGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, strings[1])) {
            return;
        }

        if (Apptimize.attributeStore != null) {
            // Reads under the USER_ATTRIBUTES prefix, keyed by the requested attribute name, and
            // stores whatever getSetting returns.
            returnValue.set(Apptimize.attributeStore.getSetting(KeyPrefix.USER_ATTRIBUTES, request.attributeName));
        } else {
            Logger.warningFallback(Apptimize.logTag, strings[0]);
        }
    }

    static private final String[] strings;
    static {
        String[] a = new String[2];
        a[0] = "";
        a[1] = "";
        // Runs once at class load, rewriting each entry in place before the array is published as
        // strings.
        for(int decryptionIndex=0;decryptionIndex<a.length;decryptionIndex++)
            a[decryptionIndex] = doNotObfuscate(a[decryptionIndex]);
        strings = a;
    }
    // XORs each character with a key that cycles every five positions
    private static String doNotObfuscate(String x){
        char[] s = x.toCharArray();
        for(int i=0,l=s.length;i<l;i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 58;
                    break;
            }
            s[i] = (char)(s[i]^key);
        }
        return new String(s).intern();
    }
}
