package com.zalrevio.library_photo.option;

/**
 * mimeType: what the picker offers (images by default).
 */
public class OpenAlbumOption {
    public String mimeType = "image/*";
}
