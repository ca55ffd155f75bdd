/*
 * Holds a reference to the ExperimentManager passed at construction.
 */
package com.apptimize;

class DepthChangeHandler {
    final ExperimentManager manager;

    DepthChangeHandler(ExperimentManager manager) {
        this.manager = manager;
    }
}
