/*
 * Connects the Xiaomi MiPush SDK to the shared IPushClient interface. The app id and key are
 * static fields filled from manifest meta-data by bindIdKey, which isSupport, init and reInit each
 * call before using them. Because the fields are static, reInit can register again from a plain
 * Context, as PermissionActivity does after a grant. init also installs an SDK logger that turns
 * logged error messages into failure reports, while XiaomiPushReceiver reports register results.
 */
package com.zalrevio.push_xiaomi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zalrevio.library_push_base.base.IPushClient;
import com.zalrevio.library_push_base.bean.PushChannel;
import com.zalrevio.library_push_base.utils.RegisterMgr;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiPushClient implements IPushClient {

    private static final String TAG = "XiaomiPushClient";
    private static String appId = "";

    private static String appKey = "";

    /**
     * Throws a RuntimeException when either value ends up empty, so a missing configuration makes
     * isSupport throw rather than return false.
     */
    private static void bindIdKey(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                appId = appInfo.metaData.getString("xiaomi_app_id", "");
                appKey = appInfo.metaData.getString("xiaomi_app_key", "");
                // values may carry a prefix up to '=', keep only the part after it
                appId = appId.substring(appId.indexOf("=") + 1);
                // For "id=123", indexOf gives 2, so substring(3) keeps "123"; with no '=', indexOf
                // gives -1 and substring(0) keeps the whole value.
                appKey = appKey.substring(appKey.indexOf("=") + 1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("'xiaomi_app_id' and 'xiaomi_app_key' must not be empty");
        }
    }

    @Override
    public boolean isSupport(Application application) {
        bindIdKey(application);
        // The match is exact after trimming and lowercasing, on either model or manufacturer; the
        // configuration check runs first and may throw.
        return "xiaomi".equals(Build.MODEL.trim().toLowerCase()) || "xiaomi".equals(Build.MANUFACTURER.trim().toLowerCase());
    }

    @Override
    public void init(final Application app) {
        bindIdKey(app);
        MiPushClient.registerPush(app, appId, appKey);
        // Log lines from the SDK are routed to logcat under this class's tag.
        Logger.setLogger(app, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);

                // Errors are detected only by this substring in the log text; no numeric code is
                // available here, so -1 is posted.
                if(!TextUtils.isEmpty(content) && content.contains("receive a error message")){
                    RegisterMgr.postFail(app, PushChannel.xiaomi, String.valueOf(-1), content);
                }
            }
        });
    }

    @Override
    public void connect(Activity activity) {
        Log.d(TAG, "not support");
    }

    @Override
    public void destroy() {
        Log.d(TAG, "not support");
    }

    /**
     * Static so it needs no client instance; application context is passed to registerPush.
     */
    public static void reInit(Context context) {
        bindIdKey(context);
        MiPushClient.registerPush(context.getApplicationContext(), appId, appKey);
    }
}
