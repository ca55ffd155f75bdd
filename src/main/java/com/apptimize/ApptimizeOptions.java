/*
 * Options read through public getters and set from within the package: device name, performance
 * logging, background setup, and a metadata update timeout of 3000 ms unless changed.
 */
package com.apptimize;

/**
 * Options of the SDK's setup.
 */
public class ApptimizeOptions {
    String deviceName;
    boolean performanceLoggingEnabled;
    boolean setupInBackground;
    long updateMetaDataTimeout = 3000L;

    public ApptimizeOptions() {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isPerformanceLoggingEnabled() {
        return performanceLoggingEnabled;
    }

    public boolean isSetupInBackground() {
        return setupInBackground;
    }

    public long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR;

        /**
         * Returns the constant's name, so WARNING gives "WARNING".
         */
        public String getTag() {
            return name();
        }
    }
}
