/*
 * Carries editImage's outcome on EventBus, with the edited paths as its result.
 */
package com.zalrevio.library_photo.event;

import java.util.List;

/**
 * Result: the edited images' paths.
 */
public class EditImageEvent extends BaseEvent<List<String>> {
    public EditImageEvent(int code, String message, List<String> result) {
        super(code, message, result);
    }
}
