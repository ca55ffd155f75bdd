package com.apptimize;

class ThreadMonitor {
    private static String nameOf(Thread thread) {
        String name = thread.getName();
        return name == null ? "" : name;
    }

    static Comparable access$600(Thread thread) {
        return nameOf(thread);
    }
}
