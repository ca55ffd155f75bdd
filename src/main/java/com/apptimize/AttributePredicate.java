/*
 * A ConstantPredicate whose value comes from the evaluation context's attribute lookup, using the
 * inherited key.
 */
package com.apptimize;

// An attribute of the user or app stored in the settings under an attribute prefix
class AttributePredicate extends ConstantPredicate {

    AttributePredicate(String key) {
        super(key);
    }

    @Override
    public Object valueFor(EvalContext context) {
        return context.attribute(key);
    }
}
