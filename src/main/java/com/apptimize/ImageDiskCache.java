/*
 * Caches image bytes as files, one per URI, in a subdirectory of the app's cache directory. put
 * only queues bytes in memory, get checks that queue before the disk, and onRequestComplete writes
 * the queue out. All methods share this object's lock.
 */
package com.apptimize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Image bytes kept as files in the app's cache directory, one file per URI. Bytes put during a request
 * are written out when the request completes.
 */
class ImageDiskCache {
    private static final String TAG = ImageDiskCache.class.getSimpleName();
    final ImageLoader loader;
    /**
     * Bytes waiting to be written; get serves from here first, so new bytes take precedence over
     * the disk copy.
     */
    private final Map<URI, byte[]> pending = new HashMap<>();
    private File directory;

    ImageDiskCache(ImageLoader loader) {
        this.loader = loader;
    }

    private synchronized File fileFor(URI uri) {
        if (directory == null) {
            // The directory is created lazily, once, on the first lookup.
            directory = new File(loader.getContext().getCacheDir(), "");
            directory.mkdirs();
        }
        // UUID.nameUUIDFromBytes gives a name-based UUID of the URI string, so the same URI always
        // maps to the same file name.
        return new File(directory, UUID.nameUUIDFromBytes(uri.toString().getBytes(StandardCharsets.UTF_8)).toString());
    }

    synchronized void put(URI uri, byte[] bytes) {
        pending.put(uri, bytes);
    }

    /** Removes the stored copy of the URI; bytes put for it replace that copy when the request completes. */
    synchronized void evict(URI uri) {
        // Only the file is removed; bytes queued for the URI stay queued, are still returned by
        // get, and are written out again on completion.
        fileFor(uri).delete();
    }

    /** The cached bytes of the URI, or null. */
    synchronized byte[] get(URI uri) {
        byte[] bytes = pending.get(uri);
        if (bytes != null) {
            return bytes;
        }
        File file = fileFor(uri);
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        // If the file ends before its reported length, null is returned instead of
                        // a partial image.
                        return null;
                    }
                    read += n;
                }
                return bytes;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.warningFallbackThrowable(TAG, "" + uri, e);
            return null;
        }
    }

    synchronized void onRequestComplete() {
        for (Map.Entry<URI, byte[]> entry : pending.entrySet()) {
            try {
                FileOutputStream out = new FileOutputStream(fileFor(entry.getKey()));
                try {
                    out.write(entry.getValue());
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Logger.warningFallbackThrowable(TAG, "" + entry.getKey(), e);
            }
        }
        // The queue is cleared even for entries whose write failed, so those bytes are dropped,
        // not retried.
        pending.clear();
    }
}
