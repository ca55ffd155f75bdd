package com.apptimize;

import android.util.Base64;

/** Decodes the base64 payload of a data URI. */
public class StringCodec {
    public static byte[] decode(String payload) {
        return Base64.decode(payload, Base64.DEFAULT);
    }
}
