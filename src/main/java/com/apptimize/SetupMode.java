/*
 * Names three setup modes as constants: SYNCHRONOUS, DEFERRED and SUBMITTED.
 */
package com.apptimize;

enum SetupMode {
    SYNCHRONOUS,
    DEFERRED,
    SUBMITTED
}
