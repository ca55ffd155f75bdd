/*
 * Holds the user ids and the current Settings, and creates timers, timed tasks, task schedulers
 * and executor submissions. The two ids are volatile fields that setUserInfo writes together. The
 * settings getter and setter methods are synchronized on this object.
 */
package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class SchedulerFactory {
    /**
     * Starts as a new Settings until a TaskRunner or another caller sets its own.
     */
    private Settings settings = new Settings();
    private volatile String primaryId;
    private volatile String secondaryId;

    void setUserInfo(String primaryId, String secondaryId) {
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }

    public String getPrimaryId() {
        return this.primaryId;
    }

    public String getSecondaryId() {
        return this.secondaryId;
    }

    public synchronized void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Returns a new Timer on each call; the tasks created below use TimerSource.SHARED instead.
     */
    public Timer newTimer() {
        return new Timer();
    }

    public synchronized long getTimeoutMs() {
        return this.settings.getTimeoutMs();
    }

    public synchronized long getIntervalMs() {
        return this.settings.getIntervalMs();
    }

    public TimedTask createTimedTask(Task task, Long l) {
        // Passes the Settings object that is current at the time of the call, read without taking
        // this object's lock.
        return new TimedTask(TimerSource.SHARED, task, l, this.settings);
    }

    public TaskScheduler createTask(Task task) {
        return new TaskScheduler(TimerSource.SHARED, task);
    }

    public void submit(ExecutorService executorService, Task task) {
        // The Future returned by submit is discarded, so an exception thrown by the task is not
        // seen here.
        executorService.submit(task);
    }
}
