/*
 * A Variant that also carries a type id string, which is passed in by the constructor and returned
 * unchanged.
 */
package com.apptimize;

// A variant that belongs to a variant group; its value has the group's type id
public class GroupedVariant extends Variant {
    private final String typeId;

    public GroupedVariant(String key, String type, boolean usesDefaultValue, Object value, Long testId, String typeId) {
        super(key, type, usesDefaultValue, value, testId);
        this.typeId = typeId;
    }

    public String getTypeId() {
        return typeId;
    }
}
