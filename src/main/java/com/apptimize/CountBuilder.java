/*
 * Request builder that adds an integer index to the shared fields and builds a CountRequest from
 * itself.
 */
package com.apptimize;

public abstract class CountBuilder<T extends CountBuilder<T>> extends RequestBuilder<T, CountRequest> {

    /**
     * Package-visible and 0 until setIndex is called.
     */
    int index;

    public CountBuilder(Core core) {
        super(core);
    }

    public T setIndex(int index) {
        this.index = index;
        return self();
    }

    @Override
    public CountRequest build() {
        return new CountRequest(this);
    }
}
