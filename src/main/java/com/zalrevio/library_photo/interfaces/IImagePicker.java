/*
 * Declares the picker's operations and the host activity hooks it depends on. onActivityResult
 * finishes the flows that open another activity through
 * CordovaDelegate.startActivityForResultImpl. The two instance-state calls let the host hand its
 * Bundle to the picker on save and give it back on restore.
 */
package com.zalrevio.library_photo.interfaces;

import android.content.Intent;
import android.os.Bundle;

import com.zalrevio.library_photo.bean.ImageInfo;
import com.zalrevio.library_photo.bean.VideoInfo;
import com.zalrevio.library_photo.option.EditImageOption;
import com.zalrevio.library_photo.option.GetVideoInfoOption;
import com.zalrevio.library_photo.option.ImageProcessOption;
import com.zalrevio.library_photo.option.OpenAlbumOption;
import com.zalrevio.library_photo.option.OpenCameraOption;
import com.zalrevio.library_photo.option.VideoProcessOption;

import java.io.File;
import java.util.ArrayList;

/**
 * Camera, album, image and video work. openCamera, openAlbum and editImage answer through events
 * (OpenCameraEvent, OpenAlbumEvent, EditImageEvent); the rest through their callbacks.
 */
public interface IImagePicker {
    void openCamera(String savePath, OpenCameraOption option);

    void openAlbum(ArrayList<String> paths, OpenAlbumOption option);

    /**
     * inPath is only read; the callback gets the written file, at option.outPath or in a cache
     * file when that is empty.
     */
    void imageProcess(String inPath, ImageProcessOption option, OnResultCallback<File> callback);

    void videoProcess(String inPath, VideoProcessOption option, OnResultCallback<File> callback);

    void editImage(EditImageOption option);

    void getImageInfo(String path, OnResultCallback<ImageInfo> callback);

    /**
     * When option names a thumbnailPath, the first frame is saved there and that path comes back
     * in VideoInfo.thumbnailPath.
     */
    void getVideoInfo(String path, GetVideoInfoOption option, OnResultCallback<VideoInfo> callback);

    void destroy();

    /**
     * Pairs with onRestoreInstanceState, which receives the same Bundle back.
     */
    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    /**
     * requestCode matches the one passed to startActivityForResultImpl and tells which pending
     * flow the result belongs to.
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
