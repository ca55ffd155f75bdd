/*
 * A Date built from a boxed millisecond timestamp; for example, 1000 gives one second past the
 * epoch.
 */
package com.apptimize;

import java.util.Date;

/**
 * A date made from a nullable timestamp in milliseconds (null = the epoch).
 */
class TimestampDate extends Date {
    TimestampDate(Long timestamp, Object marker) {
        super(timestamp == null ? 0L : timestamp);
    }
}
