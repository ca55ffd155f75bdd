/*
 * Builds path-step Rules from a view class, a kind and an index, leaving the Rule's third argument
 * null.
 */
package com.apptimize;

class InfoFactory {
    /** The path step of a view: its class and its index under the parent. */
    static Rule create(Class<?> viewClass, String kind, Integer index) {
        return new Rule(kind, viewClass, null, index);
    }
}
