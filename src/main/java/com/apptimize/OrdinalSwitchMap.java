/*
 * Maps Mode ordinals to switch case numbers 1 to 3; other modes stay 0, and constants missing at
 * run time are skipped.
 */
package com.apptimize;

class OrdinalSwitchMap {
	static final int[] ordinalIndex = new int[Mode.values().length];
	static {
	    try {ordinalIndex[Mode.a.ordinal()] = 1;} catch(NoSuchFieldError e) {}
	    try {ordinalIndex[Mode.d.ordinal()] = 2;} catch(NoSuchFieldError e) {}
	    try {ordinalIndex[Mode.b.ordinal()] = 3;} catch(NoSuchFieldError e) {}
    }
}
