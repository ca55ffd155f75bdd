/*
 * An object told through notifyChanged that something has changed.
 */
package com.apptimize;

public interface Notifiable {
    void notifyChanged();
}
