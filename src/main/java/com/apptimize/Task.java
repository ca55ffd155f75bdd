/*
 * Base class for runnable work items: subclasses implement run, and getName gives the concrete
 * subclass's simple class name.
 */
package com.apptimize;

public abstract class Task implements Runnable {
    public static int counter;
    public static int count;
    public static int depth;
    public static int flags;

    public Task() {
    }

    @Override
    public abstract void run();

    public String getName() {
        return getClass().getSimpleName();
    }
}
