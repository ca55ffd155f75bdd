package com.apptimize;

public class ValueConversionException extends Exception {
    public ValueConversionException(String message) {
        super(message);
    }
}
