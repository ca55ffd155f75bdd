/*
 * Builds view-path rules: create leaves the index null, createIndexed uses the given one.
 */
package com.apptimize;

class RuleFactory {
    static Rule create(String kind, Class<?> type, Class<?> owner) {
        return new Rule(kind, type, owner, null);
    }

    static Rule createIndexed(String kind, Class<?> type, Class<?> owner, Integer index) {
        return new Rule(kind, type, owner, index);
    }
}
