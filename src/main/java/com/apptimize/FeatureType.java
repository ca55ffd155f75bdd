/*
 * Lists the kinds of tracked features. Every constant gets its key and v3 prefix from the same
 * field initializers, so all of them return equal values.
 */
package com.apptimize;

public enum FeatureType {
    CORE, PROPERTIES, WIDGETS, LISTS, TEXT, FONTS, MESSAGES, STYLES, LAYOUT, HIERARCHY, VISIBILITY,
    CUSTOM, SYSTEM, INTERNAL, VIEW, SCREEN;

    private final String key = "";
    private final String v3Prefix = "";

    public String getKey() {
        return key;
    }

    public String getV3Prefix() {
        return v3Prefix;
    }
}
