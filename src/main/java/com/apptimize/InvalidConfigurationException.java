/*
 * Unchecked, so code that throws it declares nothing and callers need not catch it.
 */
package com.apptimize;

// A configuration property is unknown or its value is not valid
public class InvalidConfigurationException extends RuntimeException {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
