/*
 * A ConfigFlags entry that adds a type, a value and a flag for whether the default value is used;
 * the key and test id are passed to the superclass.
 */
package com.apptimize;

public class Variant extends ConfigFlags {
    private final String type;
    private final boolean usesDefaultValue;
    private final Object value;

    public Variant(String key, String type, boolean usesDefaultValue, Object value, Long testId) {
        super(key, testId);
        this.type = type;
        this.usesDefaultValue = usesDefaultValue;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public boolean usesDefaultValue() {
        return usesDefaultValue;
    }

    public Object getValue() {
        return value;
    }
}
