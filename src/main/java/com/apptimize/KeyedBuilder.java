/*
 * Request builder that adds a key and a map of values to the shared fields and builds a
 * KeyedRequest from itself. Each setter returns the concrete builder so calls can chain.
 */
package com.apptimize;

import java.util.Map;

public abstract class KeyedBuilder<T extends KeyedBuilder<T>> extends RequestBuilder<T, KeyedRequest> {

    private String key;
    private Map<String, Object> values;

    public KeyedBuilder(Core core) {
        super(core);
    }

    public T setKey(String key) {
        this.key = key;
        return self();
    }

    public T setValues(Map<String, Object> values) {
        this.values = values;
        return self();
    }

    @Override
    public KeyedRequest build() {
        return new KeyedRequest(this);
    }


}
