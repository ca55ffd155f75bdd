/*
 * Relaxes StrictMode disk checks on the calling thread around files-directory access and store
 * lookup, and restores the previous policy afterwards. getFile builds a path under the directory
 * that getFilesDirStrict returns. openStore and createStore differ only in the createIfMissing
 * flag they pass to fetchStore. fetchStore hands a StoreCallback to the owner's listener executor
 * and returns whatever that callback left in a shared reference.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class DiskUtils {
    public static final String TAG = DiskUtils.class.getSimpleName();

    /**
     * Gets the files directory for this application. This can do disk I/O, so disk reads are
     * temporarily permitted on the current thread while doing so.
     */
    public static File getFilesDirStrict(Context context) {
        // allowThreadDiskReads returns the policy that was in force, and the finally block puts it
        // back even if getFilesDir throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        //noinspection TryFinallyCanBeTryWithResources
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public static File getFile(Context context, String fileName) {
        return new File(getFilesDirStrict(context), fileName);
    }

    public static TimedConfig openStore(Context context, TaskRunner storeOwner, String fileName) {
        return fetchStore(context, storeOwner, fileName, false);
    }

    public static TimedConfig createStore(Context context, TaskRunner storeOwner, String fileName) {
        return fetchStore(context, storeOwner, fileName, true);
    }

    private static TimedConfig fetchStore(final Context context, final TaskRunner storeOwner, final String fileName, final boolean createIfMissing) {
        // The callback publishes the store through this reference; it starts null, so a result
        // that was never set comes back as null.
        final AtomicReference<TimedConfig> reference = new AtomicReference<>(null);

        // The relaxed policy covers only the execute call; the finally block restores the saved
        // policy whether or not execute throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        //noinspection TryFinallyCanBeTryWithResources
        try {
            storeOwner.getListener().execute(new StoreCallback(context, fileName, reference, createIfMissing));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        // This holds a value only if the executor ran the callback before execute returned.
        return reference.get();
    }
}
