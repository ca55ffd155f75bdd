/*
 * Each time its timer fires, EventLogger.sendSessionData runs on the timer's thread.
 */
package com.apptimize;

import java.util.TimerTask;

class EventLogTask extends TimerTask {
    EventLogTask() {
    }

    @Override
    public void run() {
        EventLogger.sendSessionData();
    }
}
