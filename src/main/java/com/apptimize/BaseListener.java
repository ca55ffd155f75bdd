/*
 * Abstract listener with a priority, start, pause, stop and flush hooks, and callbacks for events
 * delivered or skipped, each given a name, indicator, hash and parameters.
 */
package com.apptimize;

abstract class BaseListener {
    BaseListener() {
    }

    public abstract int getPriority();

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onEvent(String name, String indicator, long hash, Object[] parameters);

    public abstract void onEventSkipped(String name, String indicator, long hash, Object[] parameters);

    public abstract void setSubscriber(Subscription subscription);

    public abstract void flush();
}
