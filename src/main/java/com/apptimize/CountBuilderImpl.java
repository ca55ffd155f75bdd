/*
 * Concrete count builder whose self() returns this, closing the generic loop so setters chain.
 */
package com.apptimize;

class CountBuilderImpl extends CountBuilder<CountBuilderImpl> {

    protected CountBuilderImpl(Core core) {
        super(core);
    }

    @Override
    protected CountBuilderImpl self() {
        return this;
    }
}
