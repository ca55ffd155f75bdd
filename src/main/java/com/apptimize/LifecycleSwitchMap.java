/*
 * Tables from an enum constant's ordinal to a small case number. Each table is sized to its enum,
 * so every constant has a slot.
 */
package com.apptimize;

class LifecycleSwitchMap {
    static final int[] state = new int[AppState.values().length];
    static final int[] stage = new int[LifecycleStage.values().length];

    static {
        // Constants not set here, such as LifecycleStage.NONE, read 0.
        state[AppState.STARTED.ordinal()] = 1;
        state[AppState.STOPPING.ordinal()] = 2;
        state[AppState.NOT_STARTED.ordinal()] = 3;
        state[AppState.STOPPED.ordinal()] = 4;
        stage[LifecycleStage.LAUNCHED.ordinal()] = 1;
        stage[LifecycleStage.BACKGROUND.ordinal()] = 2;
        stage[LifecycleStage.FOREGROUND.ordinal()] = 3;
    }
}
