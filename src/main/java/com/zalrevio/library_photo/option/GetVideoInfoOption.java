package com.zalrevio.library_photo.option;

/**
 * thumbnailPath: where to save the first frame as JPEG (none when empty).
 */
public class GetVideoInfoOption {
    public String thumbnailPath;
}
