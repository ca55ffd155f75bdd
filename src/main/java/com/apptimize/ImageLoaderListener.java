/*
 * Declares a callback that receives the URI of an image to load.
 */
package com.apptimize;

import java.net.URI;

public interface ImageLoaderListener {
    void requestImage(URI uri);
}
