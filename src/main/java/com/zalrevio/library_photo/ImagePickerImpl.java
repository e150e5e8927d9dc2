/*
 * Carries out the photo library's camera, album, image, video and edit requests. Camera and album
 * calls start system screens through the delegate and remember their target paths in cameraPath
 * and albumPaths. onActivityResult reads those paths back and answers by posting events on
 * EventBus, and the paths survive recreation through the state hooks. Image and video processing
 * and the info calls run synchronously and answer through the callback passed in, while editImage
 * posts an event.
 */
package com.zalrevio.library_photo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zalrevio.core.utils.FileManager;
import com.zalrevio.library_photo.bean.ImageInfo;
import com.zalrevio.library_photo.bean.VideoInfo;
import com.zalrevio.library_photo.event.BaseEvent;
import com.zalrevio.library_photo.event.EditImageEvent;
import com.zalrevio.library_photo.event.OpenAlbumEvent;
import com.zalrevio.library_photo.event.OpenCameraEvent;
import com.zalrevio.library_photo.interfaces.CordovaDelegate;
import com.zalrevio.library_photo.interfaces.IImagePicker;
import com.zalrevio.library_photo.interfaces.OnResultCallback;
import com.zalrevio.library_photo.option.EditImageOption;
import com.zalrevio.library_photo.option.GetVideoInfoOption;
import com.zalrevio.library_photo.option.ImageProcessOption;
import com.zalrevio.library_photo.option.OpenAlbumOption;
import com.zalrevio.library_photo.option.OpenCameraOption;
import com.zalrevio.library_photo.option.VideoProcessOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import me.kareluo.imaging.IMGEditor;

import org.greenrobot.eventbus.EventBus;

/**
 * IImagePicker through the system's camera and picker screens, started by the delegate, and
 * Android's bitmap and media classes. Paths may be relative (see FileManager.getAbsolutePath).
 */
public class ImagePickerImpl implements IImagePicker {
    /**
     * Error code for an input image or video that is missing or cannot be decoded.
     */
    public static final int CODE_NOT_FOUND = 1001;
    /**
     * Request codes that tell camera and album results apart in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 0x201;
    private static final int REQUEST_ALBUM = 0x202;
    /**
     * Bundle keys for the pending paths, so they outlive a recreation of the activity while a
     * system screen is open.
     */
    private static final String STATE_CAMERA_PATH = "image_picker_camera_path";
    private static final String STATE_ALBUM_PATHS = "image_picker_album_paths";

    private final Activity activity;
    private final CordovaDelegate delegate;
    /**
     * Absolute target of the pending camera shot; only the latest openCamera call is remembered.
     */
    private String cameraPath;
    /**
     * Target paths for the pending album pick, in order; their count also caps how many picks get
     * copied.
     */
    private ArrayList<String> albumPaths;

    public ImagePickerImpl(Activity activity, CordovaDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public void openCamera(String savePath, OpenCameraOption option) {
        // Resolved to an absolute path first, because the camera writes to the URI made from it
        // and the result check looks at this same path.
        cameraPath = FileManager.getAbsolutePath(savePath);
        // Parent folders are made beforehand because the camera app, not this class, writes the
        // file.
        new File(cameraPath).getAbsoluteFile().getParentFile().mkdirs();
        // EXTRA_OUTPUT makes the camera save the full image at the delegate's URI, and the write
        // grant lets the camera app write there.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, delegate.parse(cameraPath))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // A camera-facing extra with value 1; camera apps that do not read it open their default
        // camera.
        if (option.frontCamera) intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        delegate.startActivityForResultImpl(intent, REQUEST_CAMERA);
    }

    @Override
    public void openAlbum(ArrayList<String> paths, OpenAlbumOption option) {
        // Kept by reference; the list serves both as the copy targets and as the limit on picks.
        albumPaths = paths;
        // An empty mimeType falls back to images only. Multiple selection is offered only when
        // more than one path is given: three paths allow a multi-pick, one path a single pick.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(TextUtils.isEmpty(option.mimeType) ? "image/*" : option.mimeType)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, paths.size() > 1);
        delegate.startActivityForResultImpl(intent, REQUEST_ALBUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode != Activity.RESULT_OK) {
                post(new OpenCameraEvent(BaseEvent.CODE_CANCEL, "已取消", null));
            } else if (!new File(cameraPath).isFile()) {
                post(new OpenCameraEvent(BaseEvent.CODE_ERROR, "拍照失败", null));
            } else {
                post(new OpenCameraEvent(BaseEvent.CODE_OK, "", cameraPath));
            }
        } else if (requestCode == REQUEST_ALBUM) {
            // A null intent with RESULT_OK is also reported as a cancel, since there is no pick to
            // read.
            if (resultCode != Activity.RESULT_OK || intent == null) {
                post(new OpenAlbumEvent(BaseEvent.CODE_CANCEL, "已取消", null));
                return;
            }
            try {
                post(new OpenAlbumEvent(BaseEvent.CODE_OK, "", copyPicks(intent)));
            } catch (IOException e) {
                post(new OpenAlbumEvent(BaseEvent.CODE_ERROR, e.getMessage(), null));
            }
        }
    }

    /**
     * Each pick copied to the next of the given paths, as far as they go.
     */
    private List<String> copyPicks(Intent intent) throws IOException {
        List<Uri> uris = new ArrayList<>();
        // Multiple picks arrive as ClipData, while a single pick may arrive only through getData,
        // so both are checked, ClipData first.
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        List<String> saved = new ArrayList<>();
        // Picks beyond the given paths are dropped and unused paths get no file; e.g. 3 picks with
        // 2 paths copy only the first two.
        for (int i = 0; i < uris.size() && i < albumPaths.size(); i++) {
            File out = new File(FileManager.getAbsolutePath(albumPaths.get(i)));
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (InputStream in = activity.getContentResolver().openInputStream(uris.get(i));
                 OutputStream os = new FileOutputStream(out)) {
                // openInputStream may return null; turning that into an IOException routes it to
                // the error event.
                if (in == null) throw new IOException("can't read " + uris.get(i));
                FileManager.copy(in, os);
            }
            saved.add(out.getAbsolutePath());
        }
        return saved;
    }

    @Override
    public void imageProcess(String inPath, ImageProcessOption option, OnResultCallback<File> callback) {
        File in = new File(FileManager.getAbsolutePath(inPath));
        BitmapFactory.Options bounds = decodeBounds(in);
        // decodeBounds yields -1 sizes when the file is missing or is not an image, so both cases
        // report CODE_NOT_FOUND.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            callback.onError(CODE_NOT_FOUND, "图片不存在: " + inPath);
            return;
        }
        int width = option.width;
        int height = option.height;
        // A missing side keeps the aspect ratio: e.g. a 4000x3000 image with width 800 and no
        // height gives height round(3000*800/4000) = 600. With neither side given, the original
        // size is kept, and with both given the image is stretched to exactly that size.
        if (width <= 0 && height <= 0) {
            width = bounds.outWidth;
            height = bounds.outHeight;
        } else if (height <= 0) {
            height = Math.round(bounds.outHeight * (float) width / bounds.outWidth);
        } else if (width <= 0) {
            width = Math.round(bounds.outWidth * (float) height / bounds.outHeight);
        }
        // Anything other than png, including an empty format, is written as JPEG.
        boolean png = "png".equalsIgnoreCase(option.format);
        File out = outFile(option.outPath, png ? ".png" : ".jpg");
        // The full-size bitmap is decoded before scaling, so memory use follows the source size,
        // not the target size.
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(in.getAbsolutePath()), width, height, true);
        try (OutputStream os = new FileOutputStream(out)) {
            // quality is passed straight through; the PNG encoder ignores it.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, option.quality, os);
        } catch (IOException e) {
            callback.onError(BaseEvent.CODE_ERROR, e.getMessage());
            return;
        }
        callback.onResult(out);
    }

    /**
     * Keeps the part between startTime and endTime, copying the tracks' samples as they are
     * (MediaExtractor into MediaMuxer, no re-encoding).
     */
    @Override
    public void videoProcess(String inPath, VideoProcessOption option, OnResultCallback<File> callback) {
        File in = new File(FileManager.getAbsolutePath(inPath));
        if (!in.isFile()) {
            callback.onError(CODE_NOT_FOUND, "视频不存在: " + inPath);
            return;
        }
        File out = outFile(option.outPath, ".mp4");
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(in.getAbsolutePath());
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Every track is copied, video and audio alike, and tracks[i] maps extractor track i
            // to its muxer index.
            int[] tracks = new int[extractor.getTrackCount()];
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
            }
            // The muxer accepts samples only after start, and tracks can only be added before it.
            muxer.start();
            // Option times are in milliseconds and are converted to microseconds. Seeking to the
            // previous sync sample can start the clip before startTime: with key frames every 2 s,
            // startTime 5000 begins at the 4 s frame.
            extractor.seekTo(option.startTime * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Each sample is read into this 1 MiB buffer, which is reused for every write.
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // readSampleData returns a negative value at the end of the data, which ends the loop;
            // otherwise its result is the sample size the muxer needs.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                long time = extractor.getSampleTime();
                // An endTime of 0 or less keeps everything to the end. Otherwise the first sample
                // past endTime on any track stops all tracks at once.
                if (option.endTime > 0 && time > option.endTime * 1000) break;
                info.offset = 0;
                // Timestamps are shifted back by startTime, so the clip's timeline starts near
                // zero.
                info.presentationTimeUs = time - option.startTime * 1000;
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // stop finalises the MP4 container; the output is only reported after it succeeds.
            muxer.stop();
        } catch (Exception e) {
            callback.onError(BaseEvent.CODE_ERROR, "视频处理失败: " + e.getMessage());
            return;
        } finally {
            // Both are released on success and on failure; muxer is null only when its constructor
            // was never reached or threw.
            extractor.release();
            if (muxer != null) muxer.release();
        }
        callback.onResult(out);
    }

    @Override
    public void editImage(EditImageOption option) {
        List<String> outputs = new ArrayList<>();
        try {
            // Pairs are edited in order. The first IOException stops the rest and reports only the
            // error, without the outputs already written.
            for (EditImageOption.PathGroup group : option.getPathGroups()) {
                File out = new File(FileManager.getAbsolutePath(group.outPath));
                IMGEditor.edit(option.getOption(), new File(FileManager.getAbsolutePath(group.inPath)), out);
                outputs.add(out.getAbsolutePath());
            }
        } catch (IOException e) {
            post(new EditImageEvent(BaseEvent.CODE_ERROR, e.getMessage(), null));
            return;
        }
        post(new EditImageEvent(BaseEvent.CODE_OK, "", outputs));
    }

    @Override
    public void getImageInfo(String path, OnResultCallback<ImageInfo> callback) {
        File file = new File(FileManager.getAbsolutePath(path));
        BitmapFactory.Options bounds = decodeBounds(file);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            callback.onError(CODE_NOT_FOUND, "图片不存在: " + path);
            return;
        }
        ImageInfo info = new ImageInfo();
        // The path is reported absolute, whatever form the caller passed.
        info.path = file.getAbsolutePath();
        info.width = bounds.outWidth;
        info.height = bounds.outHeight;
        info.size = file.length();
        // outMimeType comes from the bounds decode, e.g. image/jpeg.
        info.mimeType = bounds.outMimeType;
        callback.onResult(info);
    }

    @Override
    public void getVideoInfo(String path, GetVideoInfoOption option, OnResultCallback<VideoInfo> callback) {
        File file = new File(FileManager.getAbsolutePath(path));
        if (!file.isFile()) {
            callback.onError(CODE_NOT_FOUND, "视频不存在: " + path);
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            VideoInfo info = new VideoInfo();
            info.path = file.getAbsolutePath();
            info.size = file.length();
            // Missing metadata values read as 0 instead of failing.
            info.width = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            info.height = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            info.duration = number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Rotation is reported as its own value; width and height are not adjusted for it
            // here.
            info.rotation = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(option.thumbnailPath)) {
                // A null frame leaves thumbnailPath unset instead of failing the whole call.
                Bitmap frame = retriever.getFrameAtTime(0);
                if (frame != null) {
                    File thumbnail = outFile(option.thumbnailPath, ".jpg");
                    try (OutputStream os = new FileOutputStream(thumbnail)) {
                        // Thumbnails are always JPEG at quality 80; when thumbnailPath is given,
                        // its own extension is kept as is.
                        frame.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    }
                    info.thumbnailPath = thumbnail.getAbsolutePath();
                }
            }
            callback.onResult(info);
        } catch (Exception e) {
            callback.onError(BaseEvent.CODE_ERROR, "无法读取视频: " + e.getMessage());
        } finally {
            // release is wrapped because it declares an IOException on newer APIs; a failure there
            // is ignored once the answer has been sent.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The image's size and type, read without decoding its pixels (sizes 0 or less: no image).
     */
    private static BitmapFactory.Options decodeBounds(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only outWidth, outHeight and outMimeType are filled in; decodeFile returns no bitmap in
        // this mode.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        return bounds;
    }

    private static long number(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        // Metadata values are whole numbers in text form, e.g. the duration in milliseconds; an
        // absent key gives 0.
        return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
    }

    private File outFile(String outPath, String suffix) {
        // Without outPath the file goes to cache/image_picker, named by the current time in
        // milliseconds plus the suffix. With outPath, that path is used as given and no suffix is
        // added.
        File out = TextUtils.isEmpty(outPath)
                ? new File(activity.getCacheDir(), "image_picker/" + System.currentTimeMillis() + suffix)
                : new File(FileManager.getAbsolutePath(outPath));
        // Parent folders are made in both cases so that FileOutputStream can create the file.
        out.getAbsoluteFile().getParentFile().mkdirs();
        return out;
    }

    private static void post(BaseEvent<?> event) {
        // Camera, album and edit results reach the requester only through the default EventBus, so
        // it has to be subscribed to receive them.
        EventBus.getDefault().post(event);
    }

    @Override
    public void destroy() {
        // Clears the pending camera and album targets.
        cameraPath = null;
        albumPaths = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the pending targets so that a result delivered after recreation can still be
        // matched to its paths.
        outState.putString(STATE_CAMERA_PATH, cameraPath);
        outState.putStringArrayList(STATE_ALBUM_PATHS, albumPaths);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Keys missing from the Bundle restore as null.
        cameraPath = savedInstanceState.getString(STATE_CAMERA_PATH);
        albumPaths = savedInstanceState.getStringArrayList(STATE_ALBUM_PATHS);
    }
}
