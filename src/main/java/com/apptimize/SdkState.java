/*
 * Each constant carries an int value and a double fraction fixed at declaration; e holds -1, the
 * rest 0 to 4.
 */
package com.apptimize;

enum SdkState {
    a(0, 0.0),
    b(1, 0.05),
    d(2, 0.0),
    e(-1, 0.0),
    i(3, 0.5),
    j(4, 0.1);

    private final int value;
    private final double fraction;

    SdkState(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
