/*
 * Holds a configuration, a SchedulerFactory, an EventRegistry and Settings, tracks a running flag,
 * and keeps a list of tasks to run on stop. The constructor pushes its Settings, or a new default
 * one when none is given, into the scheduler, so both objects share one Settings instance. start
 * refuses to run while the flag is already set, and stop clears it. stop then runs the pending
 * tasks on the calling thread while holding the list's lock. Several getters return the same
 * fields under other names.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskRunner {
    /**
     * Message of the exception thrown when start is called while already running.
     */
    private static final String alreadyStartedMessage;
    public static int depth;
    public static int mode;
    /**
     * Drawn once per instance from nextInt(Integer.MAX_VALUE), so it lies between 0 and 2147483646
     * inclusive.
     */
    private final int sessionId = new java.util.Random().nextInt(Integer.MAX_VALUE);
    private Configuration configuration;
    private SchedulerFactory scheduler;
    private EventRegistry listener;
    private Settings settings;
    /**
     * Set by start and cleared by stop; isRunning reads it.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Tasks registered by addTask; stop runs them, and the list object itself serves as their
     * lock.
     */
    private List<Task> pendingTasks = new ArrayList();

    static {
        // Decodes the obfuscated constant with a five-value repeating XOR key.
        char[] chars = "".toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        alreadyStartedMessage = new String(chars).intern();
    }

    public TaskRunner(Configuration configuration, SchedulerFactory scheduler, EventRegistry listener) {
        // Passes null settings, which the main constructor replaces with a new Settings.
        this(configuration, scheduler, listener, null);
    }

    public TaskRunner(Configuration configuration, SchedulerFactory scheduler, EventRegistry listener, Settings settings) {
        int i = depth;
        this.configuration = configuration;
        this.scheduler = scheduler;
        this.listener = listener;
        Settings s = settings != null ? settings : new Settings();
        this.settings = s;
        // The scheduler now holds the same Settings instance, so its getTimeoutMs and
        // getIntervalMs match getSettings until setSettings is called on the scheduler again.
        this.scheduler.setSettings(this.settings);
        if (Task.flags == 0) {
            return;
        }
        depth = i + 1;
    }

    public Configuration getConfiguration() {
        return this.configuration;
    }

    public SchedulerFactory getScheduler() {
        return this.scheduler;
    }

    public EventRegistry getListener() {
        return this.listener;
    }

    public Settings getSettings() {
        return this.settings;
    }

    /**
     * Returns the same Settings object as getSettings.
     */
    public Settings getClock() {
        return this.settings;
    }

    /**
     * Returns this runner itself, as getLifecycle also does.
     */
    public TaskRunner getStore() {
        return this;
    }

    public int getSessionId() {
        return this.sessionId;
    }

    /**
     * Returns the same Configuration as getConfiguration.
     */
    public Configuration getErrorTracker() {
        return this.configuration;
    }

    public EventRegistry getEventRegistry() {
        return this.listener;
    }

    public TaskRunner getLifecycle() {
        return this;
    }

    /**
     * Returns true for every instance.
     */
    public boolean isAutomatic() {
        return true;
    }

    public SchedulerFactory getSchedulerFactory() {
        return this.scheduler;
    }

    /**
     * Calling start a second time without stop in between throws IllegalStateException.
     */
    public void start() {
        if (this.running.get()) {
            throw new IllegalStateException(alreadyStartedMessage);
        }
        this.running.set(true);
    }

    public void stop() {
        int i = depth;
        // The flag is cleared before the tasks run, so isRunning is already false while they
        // execute.
        this.running.set(false);
        // The tasks run while the list's monitor is held, so an addTask call from another thread
        // blocks until they finish.
        synchronized (this.pendingTasks) {
            // The list is not cleared afterwards, so a second stop runs the same tasks again.
            for (Task run : this.pendingTasks) {
                run.run();
                if (i != 0) {
                    return;
                }
            }
        }
    }

    public boolean isRunning() {
        return this.running.get();
    }

    public void addTask(Task task) {
        synchronized (this.pendingTasks) {
            this.pendingTasks.add(task);
        }
    }
}
