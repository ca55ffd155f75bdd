/*
 * An immutable triple of test id, variant id and phase; EventQueue copies each into every recorded
 * event as a three-element array.
 */
package com.apptimize;

public class Criterion {
    private final long testId;
    private final long variantId;
    private final long phase;

    public Criterion(long testId, long variantId, long phase) {
        this.testId = testId;
        this.variantId = variantId;
        this.phase = phase;
    }

    public long getTestId() {
        return testId;
    }

    public long getVariantId() {
        return variantId;
    }

    public long getPhase() {
        return phase;
    }
}
