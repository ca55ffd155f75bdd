package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a timed store (a file under the app's files dir, its content and last-modified time); creates it when asked.
 */
class StoreCallback extends Task {
    final Context val$context;
    final String val$fileName;
    final AtomicReference<TimedConfig> val$reference;
    final boolean val$createIfMissing;

    StoreCallback(Context context, String fileName, AtomicReference<TimedConfig> reference, boolean createIfMissing) {
        super();
        this.val$context = context;
        this.val$fileName = fileName;
        this.val$reference = reference;
        this.val$createIfMissing = createIfMissing;
    }

    @Override
    public void run() {
        File file = DiskUtils.getFile(val$context, val$fileName);
        try {
            if (!file.exists()) {
                if (!val$createIfMissing || !file.createNewFile()) {
                    return;
                }
            }
            val$reference.set(new TimedConfig(new Date(file.lastModified()), ApiClient.read(new FileInputStream(file))));
        } catch (IOException e) {
            Logger.warningThrowable(DiskUtils.TAG, "", e);
        }
    }
}
