package com.zalrevio.library_photo.option;

/**
 * frontCamera: ask the camera app for the front camera.
 */
public class OpenCameraOption {
    public boolean frontCamera;
}
