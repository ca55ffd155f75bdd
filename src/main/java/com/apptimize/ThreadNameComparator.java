/*
 * Orders threads by comparing the names ThreadMonitor.nameOf gives them, using the natural order
 * of those names.
 */
package com.apptimize;

import java.util.Comparator;

final class ThreadNameComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread first, Thread second) {
        return ThreadMonitor.nameOf(first).compareTo(ThreadMonitor.nameOf(second));
    }
}
