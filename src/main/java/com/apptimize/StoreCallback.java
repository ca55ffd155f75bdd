/*
 * Runs as a Task. It looks up the named file through DiskUtils and may create it empty. On success
 * it stores the file's modification time and content as a TimedConfig in the shared reference,
 * where the caller can read them.
 */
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
    final Context context;
    final String fileName;
    final AtomicReference<TimedConfig> reference;
    final boolean createIfMissing;

    StoreCallback(Context context, String fileName, AtomicReference<TimedConfig> reference, boolean createIfMissing) {
        super();
        this.context = context;
        this.fileName = fileName;
        this.reference = reference;
        this.createIfMissing = createIfMissing;
    }

    @Override
    public void run() {
        File file = DiskUtils.getFile(context, fileName);
        try {
            if (!file.exists()) {
                // The reference is left untouched when the file is absent and may not be created,
                // or when createNewFile returns false. A newly created file is read as empty
                // content.
                if (!createIfMissing || !file.createNewFile()) {
                    return;
                }
            }
            reference.set(new TimedConfig(new Date(file.lastModified()), ApiClient.read(new FileInputStream(file))));
        } catch (IOException e) {
            Logger.warningThrowable(DiskUtils.TAG, "", e);
        }
    }
}
