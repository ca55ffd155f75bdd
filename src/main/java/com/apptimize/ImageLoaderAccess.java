package com.apptimize;

final class ImageLoaderAccess {
    private ImageLoaderAccess() {
    }
}
