/*
 * Package-private enum of five event kinds; ordinal() follows the declaration order.
 */
package com.apptimize;

enum EventType {
    METHOD,
    BEGIN,
    END,
    EVENT,
    LOGGABLE
}
