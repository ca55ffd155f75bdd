/*
 * Concrete context builder whose self() returns this, closing the generic loop so setters chain.
 */
package com.apptimize;

class ContextBuilderImpl extends ContextBuilder<ContextBuilderImpl> {

    protected ContextBuilderImpl(Core core) {
        super(core);
    }

    @Override
    protected ContextBuilderImpl self() {
        return this;
    }
}
