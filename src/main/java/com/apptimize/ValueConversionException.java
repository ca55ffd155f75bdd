/*
 * A checked exception with no fields or message of its own.
 */
package com.apptimize;

public class ValueConversionException extends Exception {
}
