/*
 * Enum with three single-letter constants and no fields or methods.
 */
package com.apptimize;

enum Mode {
    a,
    b,
    d
}
