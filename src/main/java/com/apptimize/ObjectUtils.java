/*
 * Null-safe equality: two nulls are equal, and otherwise the first value's equals decides.
 */
package com.apptimize;

class ObjectUtils {
    static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    static boolean isEqual(Object a, Object b) {
        return areEqual(a, b);
    }
}
