/*
 * Abstract public base whose one abstract method, baseline, every subclass must implement.
 */
package com.apptimize;

/**
 * A code-block test: {@link #baseline()} runs the original code; each variant is a public no-arg method
 * of the subclass, run by name when the user is enrolled in it.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();
}
