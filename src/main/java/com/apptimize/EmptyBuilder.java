/*
 * Request builder with no fields of its own; build wraps only the shared RequestBuilder fields in
 * an EmptyRequest.
 */
package com.apptimize;

public abstract class EmptyBuilder<T extends EmptyBuilder<T>> extends RequestBuilder<T, EmptyRequest>{

    public EmptyBuilder(Core core) {
        super(core);
    }

    @Override
    public EmptyRequest build() {
        return new EmptyRequest(this);
    }
}
