/*
 * Self-typed request builder that adds a tag, a target feature type and a parameter map to the
 * shared request fields, then builds a ContextRequest from itself. Its getTarget override replaces
 * the base null, so the chosen target also lands in the JSON entry.
 */
package com.apptimize;

import java.util.Map;

public abstract class ContextBuilder<T extends ContextBuilder<T>> extends RequestBuilder<T, ContextRequest>{

    private String tag;
    private FeatureType target;
    private Map<String, Object> params;

    public ContextBuilder(Core core) {
        super(core);
    }

    public T setTag(String tag) {
        this.tag = tag;
        return self();
    }

    public T setTarget(FeatureType target) {
        this.target = target;
        return self();
    }

    public T setParams(Map<String, Object> params) {
        this.params = params;
        return self();
    }

    @Override
    public ContextRequest build() {
        return new ContextRequest(this);
    }

    @Override
    public FeatureType getTarget() {
        return target;
    }
}
