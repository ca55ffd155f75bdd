/*
 * Concrete list builder whose self() returns this, closing the generic loop so setters chain.
 */
package com.apptimize;

class
ListBuilderImpl extends ListBuilder<ListBuilderImpl>{
    protected ListBuilderImpl(Core core) {
        super(core);
    }

    @Override
    protected ListBuilderImpl self() {
        return this;
    }
}
