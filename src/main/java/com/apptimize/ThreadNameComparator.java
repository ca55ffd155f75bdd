package com.apptimize;

import java.util.Comparator;

final class ThreadNameComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread object1, Thread object2) {
        return ThreadMonitor.nameOf(object1).compareTo(ThreadMonitor.nameOf(object2));
    }
}
