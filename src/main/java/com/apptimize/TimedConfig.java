/*
 * Pairs a config's content string with its timestamp; both getters return the stored objects
 * themselves.
 */
package com.apptimize;

import java.util.Date;

public class TimedConfig {
    private final Date timestamp;
    private final String content;

    TimedConfig(Date timestamp, String content) {
        this.timestamp = timestamp;
        this.content = content;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }
}
