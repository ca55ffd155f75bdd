/*
 * Wraps one value and compares and hashes by that value, so holders of equal values are equal.
 */
package com.apptimize;

public class ValueHolder {

    private Object value;

    private ValueHolder(Object value) {
        this.value = value;
    }

    ValueHolder(Object value, AccessMarker marker) {
        this(value);
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // value must be non-null, or equals and hashCode throw.
        if (o instanceof ValueHolder) {
            ValueHolder other = (ValueHolder) o;
            return this.value.equals(other.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

}
