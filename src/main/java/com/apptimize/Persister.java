/*
 * An interface with a single persist method that takes no arguments and returns nothing.
 */
package com.apptimize;

public interface Persister {
    void persist();
}
