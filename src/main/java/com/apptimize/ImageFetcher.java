/*
 * Fetches images as bitmaps, using the disk cache before the network. fetchAsync runs fetchBitmap
 * on the executor and hands any bitmap to the bridge together with its request id. fetchBitmap
 * reads the cache, checks connectivity only on a miss, downloads and decodes. download performs a
 * single GET with fixed timeouts.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.ExecutorService;

/**
 * Fetches images over HTTP (through the disk cache) and decodes them to bitmaps.
 */
class ImageFetcher {
    private static final String TAG = ImageFetcher.class.getSimpleName();
    /**
     * Used for both the connect timeout and the read timeout, so a request can take longer than 15
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;
    private final ImageLoadBridge bridge;
    private final Context context;
    private final ExecutorService executor;
    private final ConnectivityMonitor connectivityMonitor;
    private final ImageDiskCache diskCache;

    ImageFetcher(ImageLoadBridge bridge, Context context, ExecutorService executor, ConnectivityMonitor connectivityMonitor, ImageDiskCache diskCache) {
        this.bridge = bridge;
        // Only the application context is kept, not the context that was passed in.
        this.context = context.getApplicationContext();
        this.executor = executor;
        this.connectivityMonitor = connectivityMonitor;
        this.diskCache = diskCache;
    }

    /** Fetches in the background; the bitmap goes to the loader with the request it was asked for. */
    void fetchAsync(final URI uri, final int requestId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = fetchBitmap(uri);
                // A failed fetch delivers nothing, so the bridge gets no call for that request.
                if (bitmap != null) {
                    bridge.deliverBitmap(uri, bitmap, requestId);
                }
            }
        });
    }

    /** The image from the disk cache, else downloaded; its bytes are put in the cache either way; null if it cannot be had. */
    Bitmap fetchBitmap(URI uri) {
        byte[] bytes = diskCache.get(uri);
        if (bytes == null) {
            // With no monitor, the fetch always tries the network; the offline check applies only
            // when the cache has no bytes.
            if (connectivityMonitor != null && !connectivityMonitor.isConnected()) {
                Logger.infoFallback(TAG, "" + uri);
                return null;
            }
            bytes = download(uri);
            if (bytes == null) {
                return null;
            }
        }
        // Bytes are queued for the cache before decoding, even when they came from the disk or
        // don't decode, so they are written again when the request completes.
        diskCache.put(uri, bytes);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            Logger.warningFallback(TAG, "" + uri);
        }
        return bitmap;
    }

    private byte[] download(URI uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            // Any status other than 200 counts as failure, and its body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.warningFallback(TAG, "" + code + uri);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads until end of stream, 8192 bytes at a time, so the whole body is held in
                // memory.
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException | IllegalArgumentException | ClassCastException e) {
            Logger.warningFallbackThrowable(TAG, "" + uri, e);
            return null;
        } finally {
            if (connection != null) {
                // The connection is always disconnected, on success and on failure.
                connection.disconnect();
            }
        }
    }
}
