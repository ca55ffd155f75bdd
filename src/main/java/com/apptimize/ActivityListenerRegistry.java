/*
 * Public interface through which ActivityListener instances are added for activity events.
 */
package com.apptimize;

public interface ActivityListenerRegistry {
    void addListener(ActivityListener listener);
}
