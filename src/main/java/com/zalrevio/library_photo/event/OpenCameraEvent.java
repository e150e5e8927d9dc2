package com.zalrevio.library_photo.event;

/**
 * Result: the saved photo's path.
 */
public class OpenCameraEvent extends BaseEvent<String> {
    public OpenCameraEvent(int code, String message, String result) {
        super(code, message, result);
    }
}
