/*
 * Lifecycle stages of the app, with NONE as the value meaning no stage.
 */
package com.apptimize;

enum LifecycleStage {
    NONE,
    LAUNCHED,
    FOREGROUND,
    BACKGROUND
}
