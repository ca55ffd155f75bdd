/*
 * Resolves URIs to drawables only one way: each fromUri call records the URI and returns one
 * shared placeholder. getUris and clearUris let callers read and reset the recorded requests,
 * while release and toUri throw UnsupportedOperationException.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class UriPlaceholderSource implements DrawableResolver {
    final ImageLoader loader;
    private List<URI> uris;
    private Bitmap bitmap;
    private BitmapDrawable placeholder;

    UriPlaceholderSource(ImageLoader imageLoader) {
        this.loader = imageLoader;
        this.uris = new ArrayList<>();
        // A 1×1 ALPHA_8 bitmap keeps the placeholder as small as possible.
        this.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        // getResources reads through loader, so loader must be assigned before this line.
        this.placeholder = new BitmapDrawable(getResources(), this.bitmap);
    }

    public synchronized void clearUris() {
        this.uris.clear();
    }

    public synchronized List<URI> getUris() {
        // Returns a copy, so the caller can iterate while fromUri keeps adding.
        return new ArrayList<>(this.uris);
    }

    @Override
    public void release(Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Resources getResources() {
        return this.loader.getResources();
    }

    @Override
    public URI toUri(Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized Drawable fromUri(URI uri) {
        // Duplicates are kept, so a URI requested twice appears twice.
        this.uris.add(uri);
        // The same drawable instance is returned for every URI.
        return this.placeholder;
    }
}
