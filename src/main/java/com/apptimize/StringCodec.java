/*
 * Wraps Android's Base64 decoder with the DEFAULT flags. A malformed payload's
 * IllegalArgumentException becomes an IOException, so callers deal with one checked error.
 */
package com.apptimize;

import android.util.Base64;

import java.io.IOException;

/** Decodes the base64 payload of a data URI. */
public class StringCodec {
    public static byte[] decode(String payload) throws IOException {
        try {
            return Base64.decode(payload, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
