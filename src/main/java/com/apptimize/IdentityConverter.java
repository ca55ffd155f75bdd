/*
 * Provides a TypeConverter whose source and target are the same class, so both directions return
 * the value unchanged. Instances are created only through of.
 */
package com.apptimize;

public class IdentityConverter<T> implements TypeConverter<T, T> {
    private Class<T> type;
    public static int counter;

    private IdentityConverter(Class<T> type) {
        this.type = type;
    }

    public static <T> IdentityConverter<T> of(Class<T> type) {
        return new IdentityConverter<T>(type);
    }

    @Override
    public Class<T> getSourceClass() {
        return type;
    }

    @Override
    public Class<T> getTargetClass() {
        return type;
    }

    @Override
    public T fromTarget(T value) {
        return value;
    }

    @Override
    public T toTarget(T value) {
        return value;
    }
}
