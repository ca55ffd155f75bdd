/*
 * An options object whose only setting, ignoreCase, starts out true.
 */
package com.apptimize;

// How Rule.compare matches values
class ComparatorOptions {
    boolean ignoreCase = true;

    ComparatorOptions() {
    }
}
