/*
 * Concrete simple builder whose self() returns this, and here self() is public.
 */
package com.apptimize;

public class SimpleBuilderImpl extends SimpleBuilder<SimpleBuilderImpl>{
    protected SimpleBuilderImpl(Core core) {
        super(core);
    }

    @Override
    public SimpleBuilderImpl self() {
        return this;
    }
}
