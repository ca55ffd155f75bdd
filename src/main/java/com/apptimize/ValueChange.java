/*
 * A Change that carries a key and value alongside its action; ViewState.derive puts these into the
 * expected-values context instead of the attribute list.
 */
package com.apptimize;

public class ValueChange extends Change {
    private final String key;
    private final Object value;

    public ValueChange(String action, String key, Object value) {
        super(action);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
