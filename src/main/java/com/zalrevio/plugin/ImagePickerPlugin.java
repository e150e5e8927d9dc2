/*
 * Exposes an image and video picker to JavaScript by delegating each action to an IImagePicker.
 * The plugin also acts as the picker's CordovaDelegate, supplying file URIs and starting
 * activities for result through Cordova. Every action first requires permission to write to
 * external storage. Actions with a direct result reply through a per-call ResultCallback. Camera,
 * album and edit flows finish later: the picker posts a BaseEvent on EventBus, and onBaseEvent
 * answers through the inherited callback. Activity results and instance-state saving and restoring
 * are passed to the picker, which is destroyed in onDestroy.
 */
package com.zalrevio.plugin;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.core.utils.PermissionRequester;
import com.zalrevio.library_photo.ImagePickerImpl;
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
import java.util.ArrayList;
import java.util.List;

import me.kareluo.imaging.EditConfig;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ImagePickerPlugin extends BaseCordovaPlugin implements CordovaDelegate {

    /**
     * Created in initialize with this plugin as its delegate; the lifecycle methods check it for
     * null before use.
     */
    private IImagePicker imagePicker;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        imagePicker = new ImagePickerImpl(activity, this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean onExecute(String action, final JSONArray params, final CallbackWrapper callback) throws JSONException {
        //外部存储权限是必须的
        if (!cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            callback.error(CODE_PERMISSION_DENIED, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return true;
        }

        switch (action) {
            case "openCamera":
                // Camera permission is requested on demand, and openCamera runs only after it is
                // granted. It sends no direct reply; its result comes back as an OpenCameraEvent.
                requestPermission(callback, new PermissionRequester.Callback() {
                    @Override
                    public void granted() {
                        openCamera(params);
                    }
                }, Manifest.permission.CAMERA);
                break;
            case "openAlbum":
                openAlbum(params, callback);
                break;
            case "imageProcess":
                imageProcess(params, callback);
                break;
            case "videoProcess":
                videoProcess(params, callback);
                break;
            case "editImage":
                editImage(params, callback);
                break;
            case "getImageInfo":
                getImageInfo(params, callback);
                break;
            case "getVideoInfo":
                getVideoInfo(params, callback);
                break;
            default:
                callback.defError("not support " + action);
                return true;
        }
        return true;
    }

    private void openCamera(JSONArray params) {
        // A missing save path becomes an empty string; options default to an empty object, so Gson
        // builds an option with default fields.
        String savePath = params.optString(0);
        JSONObject options = params.optJSONObject(1);
        if (null == options) options = new JSONObject();
        OpenCameraOption cameraOption = GsonInit.fromJson(options, OpenCameraOption.class);
        imagePicker.openCamera(savePath, cameraOption);
    }

    private void openAlbum(JSONArray params, CallbackWrapper callback) {
        JSONArray paths = params.optJSONArray(0);
        // An empty array is rejected the same as a missing one, and nothing is opened.
        if (null == paths || paths.length() == 0) {
            callback.paramsError("paths不能为空");
            return;
        }
        JSONObject options = params.optJSONObject(1);
        if (null == options) options = new JSONObject();
        List<String> pathList = GsonInit.toList(paths, String.class);
        OpenAlbumOption albumOption = GsonInit.fromJson(options, OpenAlbumOption.class);
        // Relies on GsonInit.toList producing an ArrayList; any other List type would throw
        // ClassCastException at this cast.
        imagePicker.openAlbum((ArrayList<String>) pathList, albumOption);
    }

    private void imageProcess(JSONArray params, final CallbackWrapper callback) {
        String inPath = params.optString(0);
        JSONObject options = params.optJSONObject(1);
        if (null == options) options = new JSONObject();
        ImageProcessOption imageOption = GsonInit.fromJson(options, ImageProcessOption.class);
        // Success replies with the processed file's absolute path, while errors and cancellation
        // are answered by ResultCallback.
        imagePicker.imageProcess(inPath, imageOption, new ResultCallback<File>(callback) {
            @Override
            public void onResult(File result) {
                callback.success(result.getAbsolutePath());
            }
        });
    }

    /**
     * 仅支持Android5.0+系统版本
     */
    private void videoProcess(JSONArray params, final CallbackWrapper callback) {
        // Below LOLLIPOP (API 21) the call is rejected before any parameter is read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            callback.defError("该接口仅支持『Android5.0+』系统版本");
            return;
        }
        String inPath = params.optString(0);
        JSONObject options = params.optJSONObject(1);
        if (null == options) options = new JSONObject();
        VideoProcessOption videoOption = GsonInit.fromJson(options, VideoProcessOption.class);
        imagePicker.videoProcess(inPath, videoOption, new ResultCallback<File>(callback) {
            @Override
            public void onResult(File result) {
                callback.success(result.getAbsolutePath());
            }
        });
    }

    private void editImage(JSONArray params, CallbackWrapper callback) {
        JSONArray pathGroups = params.optJSONArray(0);
        JSONObject options = params.optJSONObject(1);
        // Only pathGroups is required; missing options default to an empty object before being
        // read as an EditConfig.
        if (null == pathGroups) {
            callback.paramsError("pathGroups不能为空");
            return;
        }
        if (null == options) options = new JSONObject();

        EditImageOption editImageOption = new EditImageOption();
        // Each element of pathGroups maps to one PathGroup; the edit result arrives later as an
        // EditImageEvent.
        editImageOption.setPathGroups(GsonInit.toList(pathGroups, EditImageOption.PathGroup.class));
        editImageOption.setOption(GsonInit.fromJson(options, EditConfig.class));
        imagePicker.editImage(editImageOption);
    }

    private void getImageInfo(JSONArray params, final CallbackWrapper callback) {
        String url = params.optString(0);
        imagePicker.getImageInfo(url, new ResultCallback<ImageInfo>(callback) {
            @Override
            public void onResult(ImageInfo result) {
                try {
                    // If the info object cannot be converted to JSON, the failure is sent as a
                    // default error rather than thrown.
                    callback.success(GsonInit.toJSONObject(result));
                } catch (JSONException e) {
                    callback.defError(e.getMessage());
                }
            }
        });
    }

    private void getVideoInfo(JSONArray params, final CallbackWrapper callback) {
        String url = params.optString(0);
        JSONObject options = params.optJSONObject(1);
        if (null == options) options = new JSONObject();
        GetVideoInfoOption videoOption = GsonInit.fromJson(options, GetVideoInfoOption.class);
        imagePicker.getVideoInfo(url, videoOption, new ResultCallback<VideoInfo>(callback) {
            @Override
            public void onResult(VideoInfo result) {
                try {
                    callback.success(GsonInit.toJSONObject(result));
                } catch (JSONException e) {
                    callback.defError(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Destroys the picker and stops event delivery before the base teardown.
        if (null != imagePicker) imagePicker.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null != imagePicker) imagePicker.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != imagePicker) imagePicker.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every activity result goes to the picker, without calling super.
        if (null != imagePicker) imagePicker.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public Uri parse(@NonNull String filePath) {
        // Delegate hook that turns a file path into a URI through FileManager for the picker.
        return FileManager.getUriForPath(activity, filePath);
    }

    @Override
    public void startActivityForResultImpl(Intent intent, int requestCode) {
        // Routes the picker's intents through Cordova so their results return to this plugin's
        // onActivityResult, which forwards them to the picker.
        cordova.startActivityForResult(this, intent, requestCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseEvent event) {
        // Events that arrive while the inherited callback is null are only logged.
        if (null == callback) {
            Timber.e("callback is null");
            return;
        }
        // A camera result is sent as is, and album and edit results as JSON arrays; any other
        // event type with CODE_OK gets no reply. Events with any other code send their code and
        // message as an error.
        if (event.getCode() == BaseEvent.CODE_OK) {
            try {
                if (event instanceof OpenCameraEvent) {
                    callback.success(((OpenCameraEvent) event).getResult());
                } else if (event instanceof OpenAlbumEvent) {
                    callback.success(GsonInit.toJSONArray(event.getResult()));
                } else if (event instanceof EditImageEvent) {
                    callback.success(GsonInit.toJSONArray(event.getResult()));
                }
            } catch (JSONException e) {
                callback.defError(e.getMessage());
            }
        } else {
            callback.error(event.getCode(), event.getMessage());
        }
    }

    /**
     * Adapter that supplies the shared error and cancel replies, so subclasses implement only
     * onResult.
     */
    private static abstract class ResultCallback<T> implements OnResultCallback<T> {
        private CallbackWrapper callback;

        ResultCallback(CallbackWrapper callback) {
            this.callback = callback;
        }

        @Override
        public void onError(int code, String e) {
            callback.error(code, e);
        }

        @Override
        public void onCancel() {
            // Cancellation is reported through cancel rather than through error.
            callback.cancel("已取消");
        }
    }
}
