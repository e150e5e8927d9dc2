/*
 * Cordova plugin that fetches JSON over HTTP or reads it from local files and passes it to the
 * common-data parsing logic, which stores it in a database at a given path. It also queues file
 * downloads through TransferUtils and can stop such a queue. onExecute reads the JS arguments,
 * turns relative paths into absolute ones, picks GET or POST, and dispatches to a private method.
 * Each work method runs on Cordova's thread pool and reports through the inherited callback,
 * success and error helpers using the START, PROGRESS, SUCCESS and ERROR codes. The
 * compatibleNotExist option selects CommonDataDownloadLogic2 instead of CommonDataDownloadLogic
 * for parsing.
 */
package com.zalrevio.plugin;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONReader;
import com.alibaba.fastjson.parser.JSONReaderScanner;
import com.zalrevio.core.L;
import com.zalrevio.core.MCordovaPlugin;
import com.zalrevio.core.http.OkHttpUtil;
import com.zalrevio.core.util.FileUtils;
import com.zalrevio.core.util.JSONUtils;
import com.zalrevio.plugin.downloader.CommonDataDownloadLogic;
import com.zalrevio.plugin.downloader.CommonDataDownloadLogic2;
import com.zalrevio.plugin.downloader.CommonDataRule;
import com.zalrevio.plugin.downloader.MResponseException;
import com.zalrevio.plugin.downloader.TransferUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDownloader extends MCordovaPlugin {

    private static final String ACTION_DOWNLOAD = "downloadData";
    private static final String ACTION_DOWNLOAD_DATAFROMFILES = "downloadDataFromFiles";
    private static final String ACTION_DOWNLOAD_FILE = "downloadFile";
    private static final String ACTION_INTERRUPT_DOWNLOAD = "interruptDownload";
    /**
     * Values of the httpMethod option; onExecute sends any value other than GET_METHOD down the
     * POST path, not only POST_METHOD.
     */
    public static final int GET_METHOD = 1;
    public static final int POST_METHOD = 2;
    private static final String PARAM_METHOD = "httpMethod";
    private static final String PARAM_URL = "url";
    private static final String PARAM_PATH = "path";
    private static final String PARAM_MODE = "mode";
    /**
     * Stage codes passed as the first argument of the inherited callback helper.
     */
    private static final int START = 1;
    private static final int SUCCESS = 2;
    private static final int ERROR = 3;
    private static final int PROGRESS = 4;

    /**
     * Overwritten by every onExecute call with the latest action name and argument array.
     */
    private String action;
    private JSONArray paramsJson;

    @Override
    protected void pluginInitialize() {
        // A static field, so the 16384 value is shared by every JSONReaderScanner in the process,
        // not just this plugin's.
        JSONReaderScanner.BUF_INIT_LEN = 16 * 1024;//设置fastjson初始化长度
    }

    /**
     * Returns true for the five recognised action names whatever their outcome, since results
     * reach JS later through callbackContext; any other name returns false so Cordova reports it
     * as not handled. getString and getJSONArray throw JSONException for missing required
     * arguments, and that propagates out of this method.
     */
    @Override
    public boolean onExecute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.action = action;
        this.paramsJson = args;

        if (ACTION_DOWNLOAD.equals(action)) {
            String url = args.getString(0);
            String path = args.getString(1);
            JSONObject options = args.optJSONObject(2);
            path = FileUtils.getAbsolutePath(path);//webapp传递过来的相对路径，转成真实路径
            int httpMethod = GET_METHOD;
            if (options != null) {
                // optInt falls back to GET_METHOD when the key is absent, so only an explicit
                // value other than 1 selects POST.
                httpMethod = options.optInt(PARAM_METHOD, GET_METHOD);
            }

            // False when no options object was passed; read for both GET and POST.
            boolean compatibleNotExist = options != null && options.optBoolean("compatibleNotExist", false);
            if (httpMethod == GET_METHOD) {
                downloadData(url, path, callbackContext, httpMethod, null, null, compatibleNotExist);
            } else {
                // Reachable only with options non-null, because a null options keeps httpMethod at
                // GET_METHOD. httpBodyFields is required here (getJSONObject throws if it is
                // absent) while httpHeaderFields is optional.
                Map httpBodyFields = JSONUtils.toMap(options.getJSONObject("httpBodyFields"));
                Map httpHeaderFields = JSONUtils.toMap(options.optJSONObject("httpHeaderFields"));
                downloadData(url, path, callbackContext, httpMethod, httpBodyFields, httpHeaderFields, compatibleNotExist);
            }
            return true;
        } else if (ACTION_DOWNLOAD_FILE.equals(action)) {
            JSONArray paramsArray = args.getJSONArray(0);
            JSONObject options = args.optJSONObject(1);
            // Mode 0 and GET are the defaults when options is missing; mode is handed to
            // TransferUtils unchanged.
            int mode = 0;
            int httpMethod = GET_METHOD;
            if (options != null) {
                mode = options.optInt(PARAM_MODE, 0);
                httpMethod = options.optInt(PARAM_METHOD, GET_METHOD);
            }

            if (httpMethod == GET_METHOD) {
                downloadFile(paramsArray, mode, callbackContext, httpMethod, null, null);
            } else {
                // As for downloadData, only a present options object reaches this branch, and it
                // must contain httpBodyFields.
                Map httpBodyFields = JSONUtils.toMap(options.getJSONObject("httpBodyFields"));
                Map httpHeaderFields = JSONUtils.toMap(options.optJSONObject("httpHeaderFields"));
                downloadFile(paramsArray, mode, callbackContext, httpMethod, httpBodyFields, httpHeaderFields);
            }
            return true;
        } else if (ACTION_DOWNLOAD_DATAFROMFILES.equals(action)) {
            JSONArray paramsArray = args.getJSONArray(0);
            String path = args.getString(1);
            JSONObject options = args.optJSONObject(2);
            // Substituting an empty object lets the optBoolean below run without a null check.
            options = options == null ? new JSONObject() : options;
            path = FileUtils.getAbsolutePath(path);//webapp传递过来的相对路径，转成真实路径
            boolean compatibleNotExist = options.optBoolean("compatibleNotExist", false);
            downloadDataFromFiles(paramsArray, path, callbackContext, compatibleNotExist);
            return true;
        } else if (ACTION_INTERRUPT_DOWNLOAD.equals(action)) {
            // optLong gives 0 when no timestamp is passed; the value is what interruptTransfer
            // uses to pick the queue.
            long timestamp = args.optLong(0);
            interruptDownload(timestamp, callbackContext);
            return true;
        } else if ("clearCompatibleCache".equals(action)) {
            // Clears state held by CommonDataDownloadLogic2 and answers OK at once, without a
            // worker thread.
            CommonDataDownloadLogic2.clearTableGroup();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            return true;
        }
        return false;
    }

    //中断下载队列
    private void interruptDownload(long timeStamp, CallbackContext callbackContext) {
        // A null result is the only failure case; otherwise the result's JSON becomes the success
        // payload.
        TransferUtils.TransferResult result = TransferUtils.getInstance().interruptTransfer(timeStamp);
        if (result != null) {//代表存在该下载队列，并中断掉了
            success(callbackContext, result.toJson());
        } else {
            error(callbackContext, "无法停止该下载队列。该下载队列已完成或者不存在");
        }
    }

    //解析下载的多个数据文件，并入库
    private void downloadDataFromFiles(final JSONArray pathArray, final String dataBasePath, final CallbackContext callbackContext, final boolean compatibleNotExist) {
        // Runs on a pool thread so file reading and parsing stay off the Cordova call. The Future
        // returned by submit is discarded; failures are reported through the catch below instead.
        cordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // The three lists are kept index-aligned, so the reader, wrapper and stream for
                // one file can be closed together later. The streams are closed in finally too.
                List<InputStream> streams = new ArrayList<>();
                try {
                    List<JSONReader> jsonReaders = new ArrayList<>();
                    List<InputStreamReader> readers = new ArrayList<>();

                    long timeStampStart = System.currentTimeMillis();
                    // START is sent before any path is checked, so a batch with a missing file
                    // gets START followed by ERROR.
                    callback(START, callbackContext, true);
                    // All files are opened before any parsing, so N paths hold N open file streams
                    // at once. An empty array skips the loop and hands an empty list to the
                    // parser.
                    for (int i = 0; i < pathArray.length(); i++) {
                        String path = pathArray.getString(i);
                        path = FileUtils.getAbsolutePath(path);//webapp传递过来的相对路径，转成真实路径
                        // One missing or empty path aborts the whole batch: nothing is parsed, and
                        // streams opened for earlier paths are closed by the finally block.
                        if (TextUtils.isEmpty(path) || !FileUtils.isExistFile(path)) {//文件不存在
                            callback(ERROR, callbackContext, false, getErrJson("file does not exist"));
                            return;
                        }
                        FileInputStream inputStream = new FileInputStream(new File(path));
                        // No charset is given, so the platform default is used, which on Android
                        // is UTF-8.
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        JSONReader jsonReader = new JSONReader(inputStreamReader);
                        jsonReaders.add(jsonReader);
                        streams.add(inputStream);
                        readers.add(inputStreamReader);
                    }
                    long timeStampRead = System.currentTimeMillis();
                    L.d(TAG, "read file" + (timeStampRead - timeStampStart) + "ms");
                    // The whole list goes to a single parseMultipleJson call with one database
                    // path; the flag only selects which logic class does it.
                    if (compatibleNotExist) {
                        CommonDataDownloadLogic2.parseMultipleJson(dataBasePath, jsonReaders);
                    } else {
                        CommonDataDownloadLogic.parseMultipleJson(dataBasePath, jsonReaders);
                    }

                    // Closes outermost first for each index: JSON reader, then character reader,
                    // then byte stream.
                    for (int i = 0; i < jsonReaders.size(); i++) {
                        JSONReader jsonReader = jsonReaders.get(i);
                        InputStreamReader inputStreamReader = readers.get(i);

                        InputStream inputStream = streams.get(i);
                        jsonReader.close();
                        inputStreamReader.close();
                        inputStream.close();
                    }
                    long timeStampClose = System.currentTimeMillis();
                    L.d(TAG, "close stream" + (timeStampClose - timeStampRead) + "ms");
                    callback(SUCCESS, callbackContext, true);
                } catch (Exception e) {
                    L.e(TAG, "", e);
                    // Any exception, including a failed open or parse, ends here with ERROR, and
                    // SUCCESS is not sent.
                    callback(ERROR, callbackContext, false, getErrJson(e.getMessage()));
                } finally {
                    // A missing path or a failed parse leaves the opened files open: close them
                    // all (closing a stream again does nothing).
                    for (InputStream stream : streams) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    //下载文件
    private void downloadFile(JSONArray args, int mode, CallbackContext callbackContext, int httpMethod, Map httpBodyFields, Map httpHeaderFields) {

        // The whole bean list is built before the transfer starts, so a malformed entry fails the
        // call with an error reply and no file is downloaded.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<TransferUtils.FileBean> beans = new ArrayList<>();
                    for (int i = 0; i < args.length(); i++) {
                        // Each entry needs url and path strings; getString throws JSONException if
                        // either is missing, which is caught below.
                        JSONObject object = args.getJSONObject(i);
                        String url = object.getString(PARAM_URL);
                        String path = object.getString(PARAM_PATH);
                        path = FileUtils.getAbsolutePath(path);//webapp传递过来的相对路径，转成真实路径
                        TransferUtils.FileBean bean = new TransferUtils.FileBean();
                        bean.url = url;
                        bean.localPath = path;
                        // The full entry object is kept so progress and failure replies can echo
                        // it back, letting the caller match them to its own entry.
                        bean.params = object;
                        beans.add(bean);
                    }
                    L.d(TAG, "beans:" + beans);
                    // TransferUtils drives the four callbacks below, and each one maps to a stage
                    // code on the same callbackContext.
                    TransferUtils.getInstance().download(beans, mode, new TransferUtils.RequestCallback() {
                        @Override
                        public void onStart(JSONObject paramsJson) {
                            L.i(TAG, "onStart...");
                            callback(START, callbackContext, true, paramsJson);
                        }

                        @Override
                        public void onProgress(int total, int current, TransferUtils.FileBean bean) {
                            // Progress carries the entry's params plus the total and current
                            // counts reported by TransferUtils.
                            callback(PROGRESS, callbackContext, true, bean.params, total, current);
                        }

                        @Override
                        public void onComplete() {
                            callback(SUCCESS, callbackContext, false);
                        }

                        @Override
                        public void onFailure(TransferUtils.FileBean bean, int errorCode, String errorDesc) {
                            L.e(TAG, "下载失败：" + errorDesc + ", obj:" + bean.params);
                            // Failures are reported per file, with that file's params and the code
                            // and description from TransferUtils.
                            callback(ERROR, callbackContext, true, bean.params, getErrJson(errorCode, errorDesc));
                        }
                    }, httpMethod, httpBodyFields, httpHeaderFields);
                } catch (JSONException e) {
                    L.e(TAG, "参数不合法", e);
                    error(callbackContext, "参数不合法:" + e.getMessage());
                }
            }
        });
    }


    //请求数据，解析后写入数据库
    private void downloadData(final String url, final String dataBasePath, final CallbackContext callbackContext, final int httpMethod, final Map httpBodyFields, final Map httpHeaderFields, final boolean compatibleNotExist) {

        // Request, parse and close all run on a pool thread. The three reader objects are declared
        // outside the try so the finally block can close whichever ones were created.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                long timeStampStart = System.currentTimeMillis();
                InputStream inputStream = null;
                InputStreamReader inputStreamReader = null;
                JSONReader jsonReader = null;
                try {
                    // START goes out before the request, so a network exception yields START then
                    // ERROR.
                    callback(START, callbackContext, true);
                    Response response;
                    // GET sends only the url; the POST path also sends the body and header maps.
                    if (httpMethod == GET_METHOD) {
                        response = OkHttpUtil.get(url);
                    } else {
                        response = OkHttpUtil.post(url, httpBodyFields, httpHeaderFields);
                    }

                    // isSuccessful is true only for HTTP status 200 to 299. Any other status
                    // replies through error rather than callback(ERROR, ...).
                    if (!response.isSuccessful()) {
                        L.e(TAG, "code:" + response.code());
                        error(callbackContext, "请求url错误, 请稍后重试. url:" + url);

                        // The body is never read on this path, so it is closed here to release the
                        // OkHttp connection. The finally block still runs after the return, with
                        // all readers still null.
                        ResponseBody body = response.body();
                        if (body != null) {
                            body.close();
                        }
                        return;
                    }
                    // The body is fed to the JSON reader as a stream rather than loaded into
                    // memory first.
                    inputStream = response.body().byteStream();
                    long timeStampResponse = System.currentTimeMillis();
                    L.i(TAG, "downloadData request used time:" + (timeStampResponse - timeStampStart) + "ms");
                    inputStreamReader = new InputStreamReader(inputStream);
                    jsonReader = new JSONReader(inputStreamReader);
                    CommonDataRule rules;
                    if (compatibleNotExist) {
                        rules = CommonDataDownloadLogic2.parseJson(dataBasePath, jsonReader);
                    } else {
                        rules = CommonDataDownloadLogic.parseJson(dataBasePath, jsonReader);
                    }
                    // The parsed rules are only logged; the success reply carries no payload from
                    // them.
                    L.d(TAG, "onParseComplete rules:" + rules);
                    callback(SUCCESS, callbackContext, true);
                    long timeStampParse = System.currentTimeMillis();
                    L.i(TAG, "downloadData parseJson used time:" + (timeStampParse - timeStampResponse) + "ms");
                } catch (MResponseException e) {
                    L.e(TAG, "MResponseException", e);
                    callback(ERROR, callbackContext, false, e.toJson());
                } catch (Exception e) {
                    L.e(TAG, "downloadData error:", e);
                    // e.toString() includes the exception class name, so the text is present even
                    // when getMessage is null.
                    callback(ERROR, callbackContext, false, getErrJson(e.toString()));
                } finally {
                    L.d(TAG, "downloadData total used time: " + (System.currentTimeMillis() - timeStampStart) + "ms");
                    // The null checks cover failures that happen before an object is created; for
                    // example, OkHttpUtil.get throwing leaves all three null. Closing runs from
                    // the outermost reader inward.
                    if (jsonReader != null) {
                        jsonReader.close();
                    }
                    if (inputStreamReader != null) {
                        try {
                            inputStreamReader.close();
                        } catch (IOException e) {
                            L.e(TAG, "downloadData close reader Exception:", e);
                        }
                    }

                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            L.e(TAG, "downloadData close Stream Exception:", e);
                        }
                    }

                }
            }
        });
    }
}
