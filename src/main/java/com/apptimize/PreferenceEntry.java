/*
 * Pairs a Converter and a ValueHandler that work on the same value type T.
 */
package com.apptimize;

class PreferenceEntry<T> {
    Converter<T> converter;
    ValueHandler<T> handler;

    PreferenceEntry() {
    }
}
