/*
 * Empty package-private class with no fields or methods of its own.
 */
package com.apptimize;

class ActivityLifecycleTrackerAccess {
}
