/*
 * Loads a model's URIs or images, each call taking a Task as listener.
 */
package com.apptimize;

public interface ModelResourceLoader {
    void loadUris(BaseModel model, Task listener);

    void loadImages(BaseModel model, Task listener);
}
