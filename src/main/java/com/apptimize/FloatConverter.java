/*
 * Converts between Number and Float. fromTarget returns the same object, since a Float is a
 * Number.
 */
package com.apptimize;

/**
 * Converts Float objects to Number objects, and vice versa.
 */
public class FloatConverter implements TypeConverter<Number, Float> {
    @Override
    public Number fromTarget(Float src) {
        return src;
    }

    @Override
    public Float toTarget(Number src) {
        // Any Number is narrowed to the nearest float, so large longs and precise doubles lose
        // precision.
        return src.floatValue();
    }

    @Override
    public Class<Number> getSourceClass() {
        return Number.class;
    }

    @Override
    public Class<Float> getTargetClass() {
        return Float.class;
    }
}
