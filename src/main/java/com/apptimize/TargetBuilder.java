/*
 * Request builder that adds a set of ids and a list of criteria to the shared fields and builds a
 * TargetRequest from itself. setOptions returns the builder for chaining without storing its map.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TargetBuilder<T extends TargetBuilder<T>> extends RequestBuilder<T, TargetRequest> {

    private Set<Long> ids;
    private List<Criterion> rules;

    public TargetBuilder(Core core) {
        super(core);
    }

    public T setIds(Set<Long> ids){
        this.ids = ids;
        return self();
    }

    public T setRules(List<Criterion> rules){
        this.rules = rules;
        return self();
    }

    public T setOptions(Map<String, Object> options){
        return self();
    }

    @Override
    public TargetRequest build() {
        return new TargetRequest(this);
    }

}
