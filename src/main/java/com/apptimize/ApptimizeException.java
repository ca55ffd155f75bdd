package com.apptimize;

/**
 * Exception type specific to Apptimize code.
 */
public class ApptimizeException extends Exception {

    public ApptimizeException(String message) {
        super(message);
    }

}
