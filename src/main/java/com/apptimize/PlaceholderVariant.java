/*
 * A Variant whose constructor always passes true and null as the third and fourth Variant
 * arguments.
 */
package com.apptimize;

public class PlaceholderVariant extends Variant {
    public PlaceholderVariant(String key, String type, Long testId) {
        super(key, type, true, null, testId);
    }
}
