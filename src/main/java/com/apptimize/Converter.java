package com.apptimize;

public interface Converter<T> {
    T convert(final String input);
}
