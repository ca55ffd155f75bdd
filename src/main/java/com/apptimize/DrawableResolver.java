/*
 * Converts drawables to and from URIs, exposes the Resources used, and releases drawables.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

public interface DrawableResolver {
    void release(Drawable drawable);

    Resources getResources();

    URI toUri(Drawable drawable);

    Drawable fromUri(URI uri);
}
