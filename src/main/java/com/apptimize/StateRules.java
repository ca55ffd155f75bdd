/*
 * The two flags handed to StateManager.initialize at SDK setup: forced and rollout.
 */
package com.apptimize;

public interface StateRules {
    boolean isForced();

    boolean isRollout();
}
