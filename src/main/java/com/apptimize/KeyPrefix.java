/*
 * Each constant carries a key prefix, and getUnqualifiedKey strips that prefix from keys that
 * start with it.
 */
package com.apptimize;

public enum KeyPrefix {
    ATTRIBUTES(""),
    DEFAULT(""),
    ENROLLMENT_MARKERS(""),
    PROVIDED_ATTRIBUTES(""),
    USER_ATTRIBUTES(""),
    USER_FEATURES(""),
    USER_IDENTIFIERS(""),
    USER_OVERRIDES(""),
    USER_PROPERTIES(""),
    USER_STATE("");

    private final String prefix;

    KeyPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    // The key without this prefix, or null when the key is not under this prefix
    public String getUnqualifiedKey(String key) {
        // For a prefix p_ the key p_id gives id, and a null key gives null instead of throwing.
        if (key == null || !key.startsWith(prefix)) {
            return null;
        }
        return key.substring(prefix.length());
    }
}
