/*
 * Hands a loaded bitmap, its URI and its size straight to the owning ImageLoader's onBitmapLoaded.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

public class ImageLoadBridge {
    final ImageLoader owner;

    private ImageLoadBridge(ImageLoader owner) {
        this.owner = owner;
    }

    public void deliverBitmap(URI uri, Bitmap bitmap, int size) {
        this.owner.onBitmapLoaded(uri, bitmap, size);
    }

    ImageLoadBridge(ImageLoader owner, ImageLoaderAccess access) {
        this(owner);
    }
}
