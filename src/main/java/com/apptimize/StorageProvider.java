/*
 * Opens its SharedPreferences lazily and only once, under the lock. open() makes sure they are
 * loaded before handing out a StoreHandle that reads and writes through them.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Storage of one SDK store, kept in the app's own SharedPreferences (a file of its own for each name).
 */
public class StorageProvider {
    private final Context context;
    private final String name;
    private SharedPreferences preferences;

    public StorageProvider(Context context, String name) {
        // Only the application context is kept, so the provider holds no reference to an activity.
        this.context = context.getApplicationContext();
        this.name = name;
    }

    synchronized SharedPreferences preferences() {
        if (preferences == null) {
            // The file name is this class's name followed by name, so two providers made with the
            // same name share one file.
            preferences = context.getSharedPreferences(StorageProvider.class.getName() + name, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public StorageProvider getStore() {
        return this;
    }

    public StoreHandle open() {
        preferences();
        return new StoreHandle(this);
    }
}
