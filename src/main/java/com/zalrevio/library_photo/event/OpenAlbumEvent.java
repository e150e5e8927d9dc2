package com.zalrevio.library_photo.event;

import java.util.List;

/**
 * Result: the paths that the picks were copied to.
 */
public class OpenAlbumEvent extends BaseEvent<List<String>> {
    public OpenAlbumEvent(int code, String message, List<String> result) {
        super(code, message, result);
    }
}
