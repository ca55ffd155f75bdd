/*
 * Looks up the key in the context's parameters for comparison, turning single values into text.
 */
package com.apptimize;

// The context's value under the key, compared as text
class TextPredicate extends LiteralPredicate {

    TextPredicate(String key) {
        super(key);
    }

    @Override
    public Object valueFor(EvalContext context) {
        Object value = context.parameters().get(key);
        // Missing values, collections and maps pass through unchanged; anything else becomes text,
        // so 42 gives "42" and true gives "true".
        if (value == null || value instanceof java.util.Collection || value instanceof java.util.Map) {
            return value;
        }
        return String.valueOf(value);
    }
}
