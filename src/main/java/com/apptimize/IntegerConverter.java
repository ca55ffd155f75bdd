package com.apptimize;

/**
 * Converts Integer objects to Number objects, and vice versa.
 */
public class IntegerConverter implements TypeConverter<Number, Integer> {
    /**
     * Returns the given Integer value as a Number.
     *
     * @param src the Integer to be returned
     * @return the same value as a Number
     */
    @Override
    public Number fromTarget(Integer src) {
        return src;
    }

    /**
     * Returns an int representation of the given Number object.
     *
     * @param src the Number to be converted
     * @return the int value of the Number
     */
    @Override
    public Integer toTarget(Number src) { return src.intValue(); }

    /**
     * Returns the source class.
     */
    @Override
    public Class<Number> getSourceClass() {
        return Number.class;
    }

    /**
     * Returns the target class.
     */
    @Override
    public Class<Integer> getTargetClass() {
        return Integer.class;
    }
}
