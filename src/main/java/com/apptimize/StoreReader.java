/*
 * Reads string values by key; StoreHandle's reader returns null for a key that is absent.
 */
package com.apptimize;

public interface StoreReader {
    String read(String key);

    void close();

    void release();
}
