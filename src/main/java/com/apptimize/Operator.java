/*
 * Condition operators, each with the name used in JSON. UNRECOGNIZED has no name and stands for
 * any name not listed.
 */
package com.apptimize;

enum Operator {
    EQUALS(""),
    NOT_EQUALS(""),
    MATCHES(""),
    NOT_MATCHES(""),
    GREATER_THAN(""),
    GREATER_THAN_OR_EQUAL(""),
    LESS_THAN(""),
    LESS_THAN_OR_EQUAL(""),
    IS_TRUE(""),
    MAP_MATCHES(""),
    IN_LIST(""),
    NOT_IN_LIST(""),
    INTERSECTS(""),
    AND(""),
    OR(""),
    NOT(""),
    IS_UNDETERMINED(""),
    IS_DETERMINED(""),
    IS_ABSENT(""),
    IS_PRESENT(""),
    HAS_KEY(""),
    LACKS_KEY(""),
    IS_KNOWN_OPERATOR(""),
    IS_UNKNOWN_OPERATOR(""),
    UNRECOGNIZED(null);

    private final String jsonName;

    Operator(String jsonName) {
        this.jsonName = jsonName;
    }

    // The operator written under this name; UNRECOGNIZED for an unknown, blank or null name (never throws)
    static Operator fromString(String name) {
        // A blank name is rejected before the scan, so it never matches a constant.
        if (name == null || name.length() == 0) {
            return UNRECOGNIZED;
        }
        for (Operator op : values()) {
            // Scans in declaration order and returns the first match; UNRECOGNIZED is skipped
            // because its name is null.
            if (op.jsonName != null && op.jsonName.equals(name)) {
                return op;
            }
        }
        return UNRECOGNIZED;
    }

    @Override
    public String toString() {
        // Falls back to the enum name for UNRECOGNIZED, so toString never returns null.
        return jsonName != null ? jsonName : name();
    }
}
