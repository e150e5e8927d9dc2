package com.zalrevio.library_photo.interfaces;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * What the picker needs from its Cordova plugin.
 */
public interface CordovaDelegate {
    /**
     * A URI that another app may write or read for the path.
     */
    Uri parse(@NonNull String filePath);

    /**
     * Starts an activity whose result comes back to IImagePicker.onActivityResult.
     */
    void startActivityForResultImpl(Intent intent, int requestCode);
}
