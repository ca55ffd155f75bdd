/*
 * Lists the kinds a value can be, from SCALAR to INVALID.
 */
package com.apptimize;

enum ValueType {
    SCALAR,
    MAP,
    LIST,
    SET,
    COMPOUND,
    LOOKUP,
    INVALID
}
