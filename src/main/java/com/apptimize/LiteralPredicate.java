/*
 * Looks the key up in the context's parameters at every evaluation, so later changes to the
 * parameters are seen.
 */
package com.apptimize;

// The value stored under the literal key anywhere in the context's parameters
class LiteralPredicate extends ConstantPredicate {

    LiteralPredicate(String key) {
        super(key);
    }

    @Override
    public Object valueFor(EvalContext context) {
        return context.parameters().get(key);
    }
}
