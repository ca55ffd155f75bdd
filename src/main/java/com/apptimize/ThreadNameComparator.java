package com.apptimize;

import java.util.Comparator;

final class ThreadNameComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread object1, Thread object2) {
        return ThreadMonitor.access$600(object1).compareTo(ThreadMonitor.access$600(object2));
    }
}
