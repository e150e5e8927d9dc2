package com.zalrevio.library_photo.option;

/**
 * outPath: the new file (a cache file when empty); startTime/endTime: the part kept, in ms
 * (endTime 0 keeps up to the end).
 */
public class VideoProcessOption {
    public String outPath;
    public long startTime;
    public long endTime;
}
