/*
 * Error codes; each constant's ordinal follows its declaration order.
 */
package com.apptimize;

public enum ErrorCode {
    STORED_STATE,
    RECOVERY,
    TYPE_MISMATCH,
    CLASS_NOT_FOUND,
    r
}
