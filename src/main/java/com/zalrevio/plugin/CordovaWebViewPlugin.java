/*
 * Opens pages in a separate CordovaWebActivity and relays their closing back to JavaScript. For
 * show, http URLs pass through unchanged and file URLs map to an absolute path. Any other value
 * resolves relative to the www directory, or to a subdirectory named by the stored identifier when
 * one exists, and a local target must be an existing file. Page options are parsed off the main
 * thread, and the activity starts once parsing delivers a config. hide, called inside that
 * activity, posts a WebCloseEvent whose params the EventBus subscriber forwards to the callback
 * registered through subscribeCallback.
 */
package com.zalrevio.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.rxlifecycle_cordova.RxBaseCordovaPlugin;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.PrefsHelper;
import com.zalrevio.library_cordova_webview.bean.WebCloseEvent;
import com.zalrevio.library_cordova_webview.bean.WebConfig;
import com.zalrevio.plugin.cordova_webview.CordovaResParser;
import com.zalrevio.plugin.cordova_webview.CordovaWebActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaWebViewPlugin extends RxBaseCordovaPlugin {

    /**
     * Kept callback from subscribeCallback; a later registration replaces it, and close events are
     * dropped while it is null.
     */
    private CallbackWrapper subscribeCallback;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Must stay paired with the unregister in onDestroy so events stop reaching a destroyed
        // plugin.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected boolean onExecute(String action, JSONArray args, final CallbackWrapper callback) throws JSONException {

        Action type;
        try {
            // Action names must match the enum constants exactly; an unknown name makes valueOf
            // throw, and the call is reported as unhandled by returning false.
            type = Action.valueOf(action);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        switch (type) {
            case show:
                //原始URL
                String rawUrl = args.optString(0);
                if (TextUtils.isEmpty(rawUrl)) {
                    callback.paramsError("url不能为空");
                    return true;
                }

                //目标URL
                String targetUrl;

                // Any string starting with "http", including "https", is used as is.
                if (rawUrl.startsWith("http")) {
                    targetUrl = rawUrl;
                } else {
                    //使用当前项目的www目录作为路径，接入相对路径
                    String rootDir = FileManager.getWwwDir(activity);
                    //使用指定给web的AppID生成的目录作为路径，接入相对路径
                    try {
                        AppPrefs prefs = PrefsHelper.getPrefs(AppPrefs.class);
                        // The identifier getter is looked up by reflection; any failure, such as
                        // the method being absent or returning null, is logged and the plain www
                        // root is kept.
                        Method method = prefs.getClass().getMethod("getIdentifier");
                        String appId = method.invoke(prefs).toString();
                        if (!TextUtils.isEmpty(appId)) {
                            rootDir = new File(rootDir, appId).getAbsolutePath();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //获取本地资源的绝对路径
                    File file;

                    // For example "pages/a.html" with identifier "x" resolves to
                    // <www>/x/pages/a.html, while a value starting with "file" ignores rootDir
                    // entirely.
                    if (rawUrl.startsWith("file")) {
                        file = new File(FileManager.getAbsolutePath(rawUrl));
                    } else {
                        file = new File(rootDir, rawUrl);
                    }

                    if (!file.isFile()) {
                        callback.paramsError("本地页面不存在");
                        return true;
                    } else {
                        targetUrl = Uri.fromFile(file).toString();
                    }
                }

                JSONObject options = args.optJSONObject(1);
                if (null == options) {
                    options = new JSONObject();
                }

                // Effectively final copy needed for use inside the anonymous observer.
                final String finalUrl = targetUrl;
                // Options are parsed on the io scheduler and results arrive on the main thread;
                // bindToLifecycle ties the subscription to the plugin's lifecycle.
                CordovaResParser.execute(activity, options)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(new BaseCordovaPlugin.LoadObserver<WebConfig>() {
                            @Override
                            public void onNext(WebConfig config) {
                                CordovaWebActivity.start(CordovaWebViewPlugin.this.activity, finalUrl, config);
                                callback.success();
                            }

                            @Override
                            public void onError(String msg) {
                                callback.defError(msg);
                            }
                        });
                break;
            case hide:
                // Only a page opened by show runs inside CordovaWebActivity, so hide from any
                // other activity fails. The event is posted before finish so subscribers receive
                // the args as the page closes.
                if (activity instanceof CordovaWebActivity) {
                    WebCloseEvent.post(args);
                    callback.success();
                    activity.finish();
                } else {
                    callback.defError("not support");
                }
                break;
            case subscribeCallback:
                // keep(true) lets this callback fire repeatedly, once per close event; nothing is
                // sent at registration.
                subscribeCallback = callback.keep(true);
                break;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebCloseEvent(WebCloseEvent event) {
        if (subscribeCallback != null) {
            // A null params payload is sent as an empty array, so JavaScript always receives an
            // array.
            JSONArray params = event.getParams() == null ? new JSONArray() : event.getParams();
            subscribeCallback.success(params);
        }
    }

    private enum Action {
        /**
         * 新窗口显示网页
         */
        show,
        /**
         * 关闭当前网页
         */
        hide,
        /**
         * 在当前WebView中实时拦截相关事件
         */
        subscribeCallback
    }
}
