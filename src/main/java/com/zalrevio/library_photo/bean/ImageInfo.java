package com.zalrevio.library_photo.bean;

/**
 * An image file's path, size in pixels and bytes, and MIME type.
 */
public class ImageInfo {
    public String path;
    public int width;
    public int height;
    public long size;
    public String mimeType;
}
