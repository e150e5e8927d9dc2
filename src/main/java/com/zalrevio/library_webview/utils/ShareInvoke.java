/*
 * Shares a web page through three SDKs, all reached by reflection. Each *Instance method builds an
 * opaque handler object, and the caller passes that handler back into the matching share method
 * and result method. WeChat's handler is its API object. QQ's handler is a QQHandler that pairs
 * the Tencent object with the activity. Weibo's handler is its share handler. Every SDK call goes
 * through call(), so the SDK's own exceptions reach the caller. Listener arguments are logging
 * proxies, so SDK results are only logged and never returned.
 */
package com.zalrevio.library_webview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.zalrevio.library_webview.bean.WebConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Shares a page through the WeChat, QQ and Weibo SDKs. They are reached by reflection, so that a
 * build may leave any of them out; a handler is the SDK's own object. The app ids are the
 * manifest's meta-data wechat_app_id and qq_app_id.
 */
public class ShareInvoke {
    private static final String TAG = "ShareInvoke";
    private static final String IWXAPI = "com.tencent.mm.opensdk.openapi.IWXAPI";
    private static final String QQ_LISTENER = "com.tencent.tauth.IUiListener";
    private static final String WEIBO_CALLBACK = "com.sina.weibo.sdk.share.WbShareCallback";

    /**
     * QQ's SDK object and the activity that shares through it.
     */
    private static class QQHandler {
        final Object tencent;
        final Activity activity;

        QQHandler(Object tencent, Activity activity) {
            this.tencent = tencent;
            this.activity = activity;
        }
    }

    /**
     * The WeChat API is created with the application context and registered under the manifest app
     * id. The result is the handler that shareWebToWeixin expects. If the meta-data is absent, the
     * app id is null.
     */
    public static Object weixinInstance(Context context) throws Exception {
        String appId = metaData(context, "wechat_app_id");
        Object api = call(Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory")
                .getMethod("createWXAPI", Context.class, String.class, boolean.class),
                null, context.getApplicationContext(), appId, true);
        call(Class.forName(IWXAPI).getMethod("registerApp", String.class), api, appId);
        return api;
    }

    /**
     * False when WeChat is not installed or refuses the request.
     */
    public static boolean shareWebToWeixin(Object handler, boolean timeline, WebConfig.Share share) throws Exception {
        Class<?> api = Class.forName(IWXAPI);
        // The installed check runs first, so nothing is built when WeChat is not installed.
        if (!(Boolean) call(api.getMethod("isWXAppInstalled"), handler)) return false;
        Object page = Class.forName("com.tencent.mm.opensdk.modelmsg.WXWebpageObject").newInstance();
        set(page, "webpageUrl", share.getWebpageUrl());
        Object message = Class.forName("com.tencent.mm.opensdk.modelmsg.WXMediaMessage")
                .getConstructor(Class.forName("com.tencent.mm.opensdk.modelmsg.WXMediaMessage$IMediaObject"))
                .newInstance(page);
        set(message, "title", share.getTitle());
        set(message, "description", share.getDescription());
        Object req = Class.forName("com.tencent.mm.opensdk.modelmsg.SendMessageToWX$Req").newInstance();
        set(req, "transaction", "webpage" + System.currentTimeMillis());
        set(req, "message", message);
        set(req, "scene", timeline ? 1 : 0);
        return (Boolean) call(api.getMethod("sendReq", Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq")), handler, req);
    }

    public static Object qqInstance(Activity activity) throws Exception {
        Object tencent = call(Class.forName("com.tencent.tauth.Tencent")
                .getMethod("createInstance", String.class, Context.class),
                null, metaData(activity, "qq_app_id"), activity.getApplicationContext());
        // The activity is stored with the Tencent object because the QQ share methods take the
        // activity as an argument.
        return new QQHandler(tencent, activity);
    }

    public static void shareWebToQQ(Object handler, WebConfig.Share share) throws Exception {
        // The handler must be the object returned by qqInstance. Any other object throws
        // ClassCastException here.
        shareToQQ((QQHandler) handler, "shareToQQ", share);
    }

    public static void shareWebToQZone(Object handler, WebConfig.Share share) throws Exception {
        shareToQQ((QQHandler) handler, "shareToQzone", share);
    }

    private static void shareToQQ(QQHandler handler, String method, WebConfig.Share share) throws Exception {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", share.getTitle());
        params.putString("summary", share.getDescription());
        params.putString("targetUrl", share.getWebpageUrl());
        params.putString("imageUrl", share.getThumbUrl());
        // The SDK method is looked up by name on the Tencent object's class, so one helper serves
        // both shareToQQ and shareToQzone.
        call(handler.tencent.getClass().getMethod(method, Activity.class, Bundle.class, Class.forName(QQ_LISTENER)),
                handler.tencent, handler.activity, params, logger(QQ_LISTENER));
    }

    public static void onActivityResultData(Object handler, int requestCode, int resultCode, Intent data) throws Exception {
        // The handler is not used: the static Tencent.onActivityResultData is called with a null
        // target.
        call(Class.forName("com.tencent.tauth.Tencent")
                .getMethod("onActivityResultData", int.class, int.class, Intent.class, Class.forName(QQ_LISTENER)),
                null, requestCode, resultCode, data, logger(QQ_LISTENER));
    }

    public static Object weiboInstance(Activity activity) throws Exception {
        Object handler = Class.forName("com.sina.weibo.sdk.share.WbShareHandler")
                .getConstructor(Activity.class).newInstance(activity);
        // registerApp runs before the handler is returned, so callers always get a registered
        // handler.
        call(handler.getClass().getMethod("registerApp"), handler);
        return handler;
    }

    public static boolean weiboShareWeb(Object handler, WebConfig.Share share) throws Exception {
        Object page = Class.forName("com.sina.weibo.sdk.api.WebpageObject").newInstance();
        set(page, "actionUrl", share.getWebpageUrl());
        set(page, "title", share.getTitle());
        set(page, "description", share.getDescription());
        Object message = Class.forName("com.sina.weibo.sdk.api.WeiboMultiMessage").newInstance();
        set(message, "mediaObject", page);
        // The method is looked up with the exact runtime class of the message as its parameter
        // type.
        call(handler.getClass().getMethod("shareMessage", message.getClass(), boolean.class), handler, message, false);
        // Returns true whenever shareMessage returns without throwing. Failures reach the caller
        // only as exceptions.
        return true;
    }

    public static void weiboDoResultIntent(Object handler, Intent data) throws Exception {
        call(handler.getClass().getMethod("doResultIntent", Intent.class, Class.forName(WEIBO_CALLBACK)),
                handler, data, logger(WEIBO_CALLBACK));
    }

    /**
     * Calls the SDK's method and throws what the SDK throws, not the reflective wrapper.
     */
    private static Object call(Method method, Object target, Object... args) throws Exception {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // An Exception cause is rethrown as it is. Any other cause, such as an Error, stays
            // wrapped in the InvocationTargetException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * A listener of the SDK's interface that logs what it hears.
     */
    private static Object logger(String interfaceName) throws ClassNotFoundException {
        Class<?> type = Class.forName(interfaceName);
        // Every method of the interface is logged under its name and returns null.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Log.d(TAG, interfaceName + "." + method.getName());
            return null;
        });
    }

    private static void set(Object target, String field, Object value) throws Exception {
        // getField finds only public fields, including inherited ones. A missing field throws
        // NoSuchFieldException.
        target.getClass().getField(field).set(target, value);
    }

    private static String metaData(Context context, String name) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // Returns null when the app has no meta-data bundle, or when the bundle has no string
        // under this name.
        return info.metaData == null ? null : info.metaData.getString(name);
    }
}
