/*
 * Request builder that adds a timeout and a delay, both in milliseconds and 0 until set, and
 * builds a TimedRequest from itself.
 */
package com.apptimize;

public abstract class TimedBuilder<T extends TimedBuilder<T>> extends RequestBuilder<T, TimedRequest> {

    private long timeoutMs;

    private long delayMs;

    public TimedBuilder(Core core) {
        super(core);
    }

    public T setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        return self();
    }

    public T setDelayMs(long delayMs) {
        this.delayMs = delayMs;
        return self();
    }

    @Override
    public TimedRequest build() {
        return new TimedRequest(this);
    }
}
