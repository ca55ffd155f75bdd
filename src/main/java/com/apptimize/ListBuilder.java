/*
 * Request builder that carries a list of rules, stored exactly as passed to setItems, and builds a
 * ListRequest from itself.
 */
package com.apptimize;

import java.util.List;

public abstract class ListBuilder<T extends ListBuilder<T>> extends RequestBuilder<T, ListRequest>{

    /**
     * Package-visible and null until setItems is called.
     */
    List<Rule> items;

    public ListBuilder(Core core) {
        super(core);
    }

    public T setItems(List<Rule> items) {
        this.items = items;
        return self();
    }

    @Override
    public ListRequest build() {
        return new ListRequest(this);
    }
}
