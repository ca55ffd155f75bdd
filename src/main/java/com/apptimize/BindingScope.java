/*
 * The kinds of value a bound property can hold: numeric, boolean or default.
 */
package com.apptimize;

public enum BindingScope {
    NUMERIC,
    BOOLEAN,
    DEFAULT
}
