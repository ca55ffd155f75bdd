/*
 * Maps drawables to image URIs and back through the image loader's two maps and its disk cache.
 * The loader's monitor is held around every access, so the two maps are read and changed together.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.net.URI;

/**
 * Resolves image URIs to the loader's cached drawables (memory first, then the disk cache), and back.
 */
class CachedDrawableResolver implements DrawableResolver {
    final ImageLoader loader;

    CachedDrawableResolver(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void release(Drawable drawable) {
        synchronized (loader) {
            URI uri = loader.uriByDrawable.remove(drawable);
            // Drops the URI's entry only if it still points to this drawable, so a newer drawable
            // loaded for the same URI survives.
            if (uri != null && loader.drawablesByUri.get(uri) == drawable) {
                loader.drawablesByUri.remove(uri);
            }
        }
    }

    @Override
    public Resources getResources() {
        return loader.getResources();
    }

    @Override
    public URI toUri(Drawable drawable) {
        synchronized (loader) {
            return loader.uriByDrawable.get(drawable);
        }
    }

    @Override
    public Drawable fromUri(URI uri) {
        synchronized (loader) {
            Drawable drawable = loader.drawablesByUri.get(uri);
            if (drawable != null) {
                return drawable;
            }
            // On a memory miss it decodes the disk-cached bytes; missing bytes or data that won't
            // decode give null.
            byte[] bytes = loader.diskCache.get(uri);
            Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return null;
            }
            // The result is whatever onBitmapLoaded stored in drawablesByUri for this URI, or null
            // if it stored nothing.
            loader.onBitmapLoaded(uri, bitmap, -1);
            return loader.drawablesByUri.get(uri);
        }
    }
}
