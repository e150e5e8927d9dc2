package com.zalrevio.library_photo.bean;

/**
 * A video file's path, size in pixels and bytes, duration (ms), rotation (degrees), and the path of
 * its first frame when one was asked for.
 */
public class VideoInfo {
    public String path;
    public int width;
    public int height;
    public long size;
    public long duration;
    public int rotation;
    public String thumbnailPath;
}
