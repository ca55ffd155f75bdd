/*
 * Request builder with no fields of its own; build wraps only the shared RequestBuilder fields in
 * a SimpleRequest.
 */
package com.apptimize;

public abstract class SimpleBuilder<T extends SimpleBuilder<T>> extends RequestBuilder<T, SimpleRequest> {
    public SimpleBuilder(Core core) {
        super(core);
    }

    @Override
    public SimpleRequest build() {
        return new SimpleRequest(this);
    }
}
