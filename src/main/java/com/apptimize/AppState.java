/*
 * Enum of the SDK's four run states: not started, started, stopping, stopped.
 */
package com.apptimize;

enum AppState {
    NOT_STARTED,
    STARTED,
    STOPPING,
    STOPPED
}
