/*
 * Names two kinds of info: instant update and winner.
 */
package com.apptimize;

public enum InfoType {
    INSTANT_UPDATE,
    WINNER
}
