/*
 * Immutable pair of two strings, a type and an action, read through package-private getters.
 */
package com.apptimize;

/** An action a bound view triggers on one of its events. */
class Attribute {
    private final String type;
    private final String action;

    Attribute(String type, String action) {
        this.type = type;
        this.action = action;
    }

    String getType() {
        return type;
    }

    String getAction() {
        return action;
    }
}
