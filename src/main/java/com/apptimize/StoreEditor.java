/*
 * StoreHandle's editor applies put and remove only on commit, and release ends the editor.
 */
package com.apptimize;

public interface StoreEditor {
    void put(String key, String value);

    void remove(String key);

    void commit();

    void release();
}
