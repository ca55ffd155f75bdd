/*
 * Gives a thread's name, turning a null name into an empty string.
 */
package com.apptimize;

class ThreadMonitor {
    static String nameOf(Thread thread) {
        String name = thread.getName();
        return name == null ? "" : name;
    }

}
