/*
 * Gives StoreReader and StoreEditor views over its provider's SharedPreferences. Readers fetch
 * strings, and editors collect puts and removes in one Editor until commit.
 */
package com.apptimize;

import android.content.SharedPreferences;

class StoreHandle {
    final StorageProvider provider;

    StoreHandle(StorageProvider provider) {
        this.provider = provider;
    }

    StoreReader reader() {
        final SharedPreferences prefs = provider.preferences();
        return new StoreReader() {
            // The preferences are captured when reader() is called. After close or release the
            // source is null, so read must not be called again.
            private SharedPreferences source = prefs;

            @Override
            public String read(String key) {
                return source.getString(key, null);
            }

            @Override
            public void close() {
                source = null;
            }

            @Override
            public void release() {
                source = null;
            }
        };
    }

    StoreEditor writer() {
        // Each writer() call gets its own Editor, so edits made through different writers form
        // separate batches.
        final SharedPreferences.Editor changes = provider.preferences().edit();
        return new StoreEditor() {
            private SharedPreferences.Editor editor = changes;

            @Override
            public void put(String key, String value) {
                editor.putString(key, value);
            }

            @Override
            public void remove(String key) {
                editor.remove(key);
            }

            @Override
            public void commit() {
                // commit writes synchronously on the calling thread; until then, nothing put or
                // removed is visible to readers.
                editor.commit();
            }

            @Override
            public void release() {
                // Releasing without a commit means this handle never writes the batch, and no
                // further calls may be made on this editor.
                editor = null;
            }
        };
    }
}
