/*
 * A source that reports its name through getName.
 */
package com.apptimize;

interface LogSource {
    String getName();
}
