/*
 * A Variant that also carries a method name; the key, default flag, value and test id go to the
 * Variant constructor unchanged.
 */
package com.apptimize;

// A code-block variant: names the method of the ApptimizeTest to run
public class MethodVariant extends Variant {
    private final String methodName;

    public MethodVariant(String key, String methodName, boolean usesDefaultValue, Object value, Long testId) {
        super(key, "", usesDefaultValue, value, testId);
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
