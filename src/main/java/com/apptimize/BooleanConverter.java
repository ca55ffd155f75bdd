package com.apptimize;

public class BooleanConverter implements TypeConverter<Boolean, Boolean> {
    private final Class<Boolean> type;

    private BooleanConverter(Class<Boolean> type) {
        this.type = type;
    }

    public static BooleanConverter of(Class<Boolean> type) {
        return new BooleanConverter(type);
    }

    @Override
    public Boolean fromTarget(Boolean value) {
        return value;
    }

    @Override
    public Class<Boolean> getSourceClass() {
        return type;
    }

    @Override
    public Class<Boolean> getTargetClass() {
        return type;
    }

    @Override
    public Boolean toTarget(Boolean value) {
        return value;
    }
}
