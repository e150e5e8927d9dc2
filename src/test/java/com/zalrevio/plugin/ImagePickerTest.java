/*
 * Drives ImagePickerPlugin through AppRunner.exec under Robolectric and checks its JSON replies.
 * For the camera and album flows, the test feeds a result back to the started activity and then
 * polls until a reply arrives. The image, edit and video actions read files that the file helper
 * writes under the activity's files directory. Replies are checked through ok and error, which
 * assert the status of the last result before parsing it. The video test registers shadow metadata
 * and a track for the file's data source before each call, because the media classes read from
 * those shadows.
 */
package com.zalrevio.plugin;

import static com.zalrevio.AppRunner.exec;
import static com.zalrevio.AppRunner.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.zalrevio.AppRunner;
import com.zalrevio.AppTestBase;
import com.zalrevio.TestServer;
import com.zalrevio.core.utils.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest extends AppTestBase {

    /**
     * Grants storage and camera permissions before the app starts, so each test begins with them
     * granted. The refusals test revokes them later to reach the permission error.
     */
    @Override
    protected void beforeStart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Writes bytes to a path relative to the files directory, creating parent folders first and
     * overwriting any existing file. The plugin receives the same relative path, so test and
     * plugin resolve to one file.
     */
    private File file(String path, byte[] bytes) throws Exception {
        File file = new File(activity.getFilesDir(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Asserts that the most recent result is OK, showing its message on failure, and returns the
     * parsed JSON body.
     */
    private static JSONObject ok(AppRunner.Results results) throws Exception {
        PluginResult result = results.last();
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        return json(result);
    }

    /**
     * Works like ok but expects ERROR, and shows no message when the status is wrong.
     */
    private static JSONObject error(AppRunner.Results results) throws Exception {
        PluginResult result = results.last();
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        return json(result);
    }

    @Test
    public void openCameraAnswersTheSavedPath() throws Exception {
        // The target path is passed before the file exists. The photo is written only after the
        // capture intent is seen, as a camera app would write it.
        AppRunner.Results results = exec(activity, "ImagePickerPlugin", "openCamera", "photos/cam.jpg");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The output extra must be a content URI, not a file URI.
        assertEquals("content", ((android.net.Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        File photo = file("photos/cam.jpg", TestServer.png(8, 8));
        // Delivers RESULT_OK with no data intent. The reply comes later, so the test polls until
        // one result is present.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        AppRunner.waitFor(() -> results.size() > 0);
        // The answer is the absolute form of the relative path that was passed.
        assertEquals(photo.getAbsolutePath(), ok(results).getString("data"));
    }

    @Test
    public void openAlbumCopiesEachPickAndCancelAnswersCancel() throws Exception {
        File first = file("picks/1.png", TestServer.png(3, 3));
        File second = file("picks/2.png", TestServer.png(5, 5));
        // Two target paths for two picks. The second pick's bytes are compared with the second
        // answered path, which ties pick order to path order.
        AppRunner.Results results = exec(activity, "ImagePickerPlugin", "openAlbum", new JSONArray("[\"album/a.png\",\"album/b.png\"]"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        // Builds a multi-item ClipData of FileManager URIs for both source files, in the form a
        // gallery returns several picks.
        ClipData picks = ClipData.newRawUri("picks", FileManager.getUriForPath(activity, first.getPath()));
        picks.addItem(new ClipData.Item(FileManager.getUriForPath(activity, second.getPath())));
        Intent picked = new Intent();
        picked.setClipData(picks);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked);
        AppRunner.waitFor(() -> results.size() > 0);
        JSONArray paths = ok(results).getJSONArray("data");
        assertEquals(2, paths.length());
        // Matching contents show that the pick was copied to the target path.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(paths.getString(1)).toPath())));

        // A second album call whose picker is cancelled must answer error code -2.
        AppRunner.Results cancelled = exec(activity, "ImagePickerPlugin", "openAlbum", new JSONArray("[\"album/c.png\"]"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppRunner.waitFor(() -> cancelled.size() > 0);
        assertEquals(-2, error(cancelled).getInt("code"));
    }

    @Test
    public void imageProcessScalesAndImageInfoReadsIt() throws Exception {
        // The source is 400x300 and only width 200 is asked for, so the height follows the aspect
        // ratio: 300 * 200 / 400 = 150.
        file("img/big.png", TestServer.png(400, 300));
        JSONObject options = new JSONObject("{\"width\":200,\"outPath\":\"img/small.jpg\"}");
        String out = ok(exec(activity, "ImagePickerPlugin", "imageProcess", "img/big.png", options)).getString("data");
        // Decoding bounds only reads the size without allocating pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out, bounds);
        assertEquals("200x150", bounds.outWidth + "x" + bounds.outHeight);

        // getImageInfo takes the same relative path given as outPath and reads back the 200x150
        // size.
        JSONObject info = ok(exec(activity, "ImagePickerPlugin", "getImageInfo", "img/small.jpg")).getJSONObject("data");
        assertEquals(200, info.getInt("width"));
        assertEquals(150, info.getInt("height"));
        // A file that does not exist gives code 1001.
        assertEquals(1001, error(exec(activity, "ImagePickerPlugin", "getImageInfo", "img/none.jpg")).getInt("code"));
    }

    @Test
    public void editImageAnswersOutputPaths() throws Exception {
        file("img/in.png", TestServer.png(40, 20));
        JSONArray groups = new JSONArray("[{\"inPath\":\"img/in.png\",\"outPath\":\"img/out.jpg\"}]");
        // editImage takes a list of in/out groups plus shared options. A rotation of 90 swaps the
        // 40x20 image's sides.
        AppRunner.Results results = exec(activity, "ImagePickerPlugin", "editImage", groups, new JSONObject("{\"rotation\":90}"));
        AppRunner.waitFor(() -> results.size() > 0);
        String out = ok(results).getJSONArray("data").getString(0);
        assertEquals(new File(activity.getFilesDir(), "img/out.jpg").getAbsolutePath(), out);
        // A width of 20, the old height, shows that the rotation was applied.
        assertEquals(20, BitmapFactory.decodeFile(out).getWidth());
    }

    @Test
    public void videoInfoAndProcessingUseTheMediaClasses() throws Exception {
        // Four bytes are enough because width, height and duration come from the shadow, keyed by
        // this file's data source, not from parsing the file.
        File video = file("video/clip.mp4", new byte[]{0, 0, 0, 24});
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        JSONObject info = ok(exec(activity, "ImagePickerPlugin", "getVideoInfo", "video/clip.mp4")).getJSONObject("data");
        assertEquals("640x360/5000", info.getInt("width") + "x" + info.getInt("height") + "/" + info.getLong("duration"));

        // One avc track with a single sample gives videoProcess something to extract. The test
        // only checks that an output file exists.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[]{1, 2, 3, 4});
        AppRunner.Results processed = exec(activity, "ImagePickerPlugin", "videoProcess", "video/clip.mp4", new JSONObject("{\"outPath\":\"video/out.mp4\"}"));
        assertTrue(new File(ok(processed).getString("data")).isFile());
        // A missing input gives 1001, the same as for image info.
        assertEquals(1001, error(exec(activity, "ImagePickerPlugin", "videoProcess", "video/none.mp4")).getInt("code"));
    }

    @Test
    public void refusalsCancelledPermissionAndUnknownActions() throws Exception {
        // An empty path list is refused with a message, and crop is refused as unsupported.
        assertEquals("paths不能为空", error(exec(activity, "ImagePickerPlugin", "openAlbum", new JSONArray())).getString("message"));
        assertEquals("not support crop", error(exec(activity, "ImagePickerPlugin", "crop")).getString("message"));
        // DocPreview's request at the start is still open, so this one is cancelled: no camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Clears earlier started activities so the null check below reflects only this call.
        shadowOf(activity).clearNextStartedActivities();
        // Code 1100 marks the permission refusal, and no capture activity may be started.
        assertEquals(1100, error(exec(activity, "ImagePickerPlugin", "openCamera", "photos/x.jpg")).getInt("code"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // With storage denied, getImageInfo also answers 1100.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1100, error(exec(activity, "ImagePickerPlugin", "getImageInfo", "img/a.png")).getInt("code"));
    }
}
