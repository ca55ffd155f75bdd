/*
 * An item of a config group, made of a key and an optional test id, plus a static flag and helpers
 * that quote names for log messages.
 */
package com.apptimize;

public class ConfigFlags {
    public static boolean enabled;

    private final String key;
    private final Long testId;

    public ConfigFlags(String key, Long testId) {
        this.key = key;
        this.testId = testId;
    }

    public String getKey() {
        return key;
    }

    public Long getTestId() {
        return testId;
    }

    // Quotes a variable name for log messages
    public static String format(String name) {
        return "" + name + "";
    }

    // Describes a variable name for log messages
    public static String describe(String name) {
        // A null name gets a fixed text instead of being quoted.
        return name == null ? "" : format(name);
    }
}
