/*
 * Public enum whose only constant, SETUP, identifies one configuration source.
 */
package com.apptimize;

public enum ConfigurationSource {
    SETUP
}
