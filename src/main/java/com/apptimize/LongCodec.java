/*
 * Parses a decimal string to Long; non-numeric or null input throws NumberFormatException.
 */
package com.apptimize;

class LongCodec implements Converter<Long> {
    LongCodec() {
    }

    @Override
    public Long convert(String input) {
        return Long.valueOf(input);
    }
}
