/*
 * Holds only the experiment manager it is given, with no behaviour of its own.
 */
package com.apptimize;

class SourceChangeHandler {
    final ExperimentManager manager;

    SourceChangeHandler(ExperimentManager manager) {
        this.manager = manager;
    }
}
