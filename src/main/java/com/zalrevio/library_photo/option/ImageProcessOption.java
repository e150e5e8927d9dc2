package com.zalrevio.library_photo.option;

/**
 * outPath: the new file (a cache file when empty); width/height: the new size (one of them keeps
 * the aspect ratio, neither keeps the size); quality: 0-100; format: "jpg" or "png".
 */
public class ImageProcessOption {
    public String outPath;
    public int width;
    public int height;
    public int quality = 80;
    public String format = "jpg";
}
