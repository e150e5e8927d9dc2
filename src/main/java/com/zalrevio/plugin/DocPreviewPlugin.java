/*
 * Previews documents for JavaScript in DocPreviewActivity and reports each outcome as a numbered
 * status. open validates the path, starts the activity for result with request code 1, and
 * immediately sends status 1 while keeping the callback open. onActivityResult later sends status
 * 2 when the user closes the preview or the format needs an external viewer. On failure it sends
 * status 3 with an error object. Separately, a CoreEvent with code 100 starts Tbs initialization
 * once permissions are granted, unless a helper class is present. The plugin listens on EventBus
 * between initialize and onDestroy.
 */
package com.zalrevio.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.base.CoreEvent;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.PermissionRequester;
import com.zalrevio.core.utils.StrUtils;
import com.zalrevio.library_doc_preview.DocPreviewActivity;
import com.zalrevio.tbslib.TbsInitCallback;
import com.zalrevio.tbslib.TbsInitializer;

import java.io.File;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocPreviewPlugin extends BaseCordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected boolean onExecute(String action, JSONArray params, CallbackWrapper callback) throws JSONException {
        if ("open".equals(action)) {
            open(params, callback);
            return true;
        } else {
            // Unrecognized actions fall back to the base class handling.
            return super.onExecute(action, params, callback);
        }
    }

    private void open(JSONArray params, CallbackWrapper callback) {
        String url = params.optString(0);
        JSONObject options = params.optJSONObject(1);
        if (null == options) options = new JSONObject();
        String title = options.optString("title");
        // Failures are sent as status 3 with an error JSON through success rather than through an
        // error reply.
        if (StrUtils.isEmpty(url)) {
            callback.success(3, CallbackWrapper.errorJSON(CallbackWrapper.CODE_PARAMS_ERROR, "path不能为空"));
            return;
        }

        // Only non-http results are checked against the file system, so remote documents are not
        // checked here.
        String realPath = FileManager.getAbsolutePath(url);

        if (!realPath.startsWith("http")) {
            File file = new File(realPath);
            //以本地路径作为参数
            if (!file.exists() || !file.isFile()) {
                callback.success(3, CallbackWrapper.errorJSON(CallbackWrapper.CODE_PARAMS_ERROR, "文件不存在"));
                return;
            }
        }

        //打开Activity
        Intent intent = DocPreviewActivity.generateStarterIntent(activity, title, realPath);
        // Request code 1 must match the case handled in onActivityResult.
        cordova.startActivityForResult(this, intent, 1);
        // keep(true) leaves the callback open so the later result from onActivityResult can still
        // reach JavaScript.
        callback.keep(true).success(1, "open");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoreEvent(CoreEvent coreEvent) {
        switch (coreEvent.code) {
            //检测是否初始化
            case 100:
                try {
                    // Class presence alone decides: if the class loads, Tbs initialization is
                    // skipped.
                    Class.forName("com.zalrevio.plugin.MX5Helper");
                } catch (ClassNotFoundException e) {
                    // Initialization waits for the TbsInitializer.MUST_PERMISSIONS permissions;
                    // both init callbacks ignore their results.
                    requestPermission(new PermissionRequester.Callback() {
                        @Override
                        public void granted() {
                            TbsInitializer.getInstance()
                                    .init(DocPreviewPlugin.this.activity.getApplication(), new TbsInitCallback() {
                                        @Override
                                        public void onCoreInitFinished() {

                                        }

                                        @Override
                                        public void onViewInitFinished(boolean b) {

                                        }
                                    });
                        }
                    }, TbsInitializer.MUST_PERMISSIONS);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1:
                // Only RESULT_OK with a non-null intent and a non-zero result code reaches the
                // inner switch. Everything else, including a cancelled activity, falls through to
                // the generic error below.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    int result = intent.getIntExtra(DocPreviewActivity.EXTRA_RESULT_CODE, 0);
                    final String data = intent.getStringExtra(DocPreviewActivity.EXTRA_RESULT_DATA);
                    if (result != 0) {
                        // Unsupported and close results release the inherited callback with status
                        // 2, while an error result keeps it open with status 3. Unknown non-zero
                        // codes return without any reply.
                        switch (result) {
                            case DocPreviewActivity.RESULT_UNSUPPORT:
                                //需要通过调用系统预览的形式打开该文档
                                callback.keep(false).success(2, data);
                                // The returned data is used as the file path for the external
                                // viewer.
                                callSysOpenDoc(data);
                                break;
                            case DocPreviewActivity.RESULT_ERROR:
                                //文件无法预览
                                callback.keep(true).success(3, CallbackWrapper.errorJSON(CallbackWrapper.CODE_DEF_ERROR, data));
                                break;
                            case DocPreviewActivity.RESULT_CLOSE:
                                //用户点击返回结束
                                callback.keep(false).success(2, data);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                }

                // For example, a cancelled preview yields "resultCode = 0", since RESULT_CANCELED
                // is 0.
                callback.keep(true).success(3, CallbackWrapper.errorJSON(CallbackWrapper.CODE_DEF_ERROR, "resultCode = " + resultCode));
                break;
            default:
                break;
        }
    }

    private void callSysOpenDoc(String filePath) {
        //调用系统
        String type = "text/plain";
        // The MIME type is chosen by file suffix, with text/plain as the fallback; "report.xls"
        // yields application/vnd.ms-excel, while "report.docx" ends with none of the listed
        // suffixes and gets text/plain.
        if (filePath.endsWith(".doc"))
            type = "application/msword";
        else if (filePath.endsWith(".ppt"))
            type = "application/vnd.ms-powerpoint";
        else if (filePath.endsWith(".xls"))
            type = "application/vnd.ms-excel";
        else if (filePath.endsWith("pdf"))
            type = "application/pdf";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the chosen viewer in its own task, and the read grant lets it open the
        // URI built by getUriForPath.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileManager.getUriForPath(activity, filePath);
        intent.setDataAndType(uri, type);
        activity.startActivity(Intent.createChooser(intent, "打开文档"));
    }
}
