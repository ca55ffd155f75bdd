/*
 * Resolves its key against the context's lookup, falling back to the session entries;
 * ConstantPredicate supplies serialization and missing-value logging.
 */
package com.apptimize;

// A value of the device/app context (the lookup), else the session entries
class ContextPredicate extends ConstantPredicate {
    final TaskRunner owner;

    ContextPredicate(String key, TaskRunner owner) {
        super(key);
        this.owner = owner;
    }

    @Override
    public boolean usesVersionComparison(EvalContext context) {
        // True only for a non-empty string of digits and dots with at least one dot: "1.2.3"
        // passes, "12" and "1.2b" do not.
        Object value = context.lookup().get(key);
        if (!(value instanceof String) || ((String) value).length() == 0) {
            return false;
        }
        // A version is digits separated by dots
        for (char c : ((String) value).toCharArray()) {
            if (c != '.' && !Character.isDigit(c)) {
                return false;
            }
        }
        return ((String) value).indexOf('.') >= 0;
    }

    @Override
    public Object valueFor(EvalContext context) {
        // contains, not a null test, so a key mapped to null returns null without trying the
        // session fallback.
        if (context.lookup().contains(key)) {
            return context.lookup().get(key);
        }
        return context.sessionEntries().isEmpty() ? null : context.sessionEntries();
    }
}
