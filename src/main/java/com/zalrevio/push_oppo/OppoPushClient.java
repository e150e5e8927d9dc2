/*
 * Connects OPPO push, through the heytap PushManager, to the shared IPushClient interface.
 * isSupport reads the key and secret from manifest meta-data into the instance fields, and init
 * registers with those same fields. The same instance must therefore run isSupport before init, or
 * register receives the initial empty strings. Registration results go to RegisterMgr under
 * PushChannel.oppo.
 */
package com.zalrevio.push_oppo;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mcssdk.PushManager;
import com.zalrevio.library_push_base.base.IPushClient;
import com.zalrevio.library_push_base.bean.PushChannel;
import com.zalrevio.library_push_base.utils.RegisterMgr;

/**
 * OppoPush Client
 */
public class OppoPushClient implements IPushClient {

    private static final String TAG = "OppoPushClient";
    private String appKey = "";
    private String appSecret = "";

    @Override
    public boolean isSupport(Application context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                appKey = appInfo.metaData.getString("oppo_app_key");
                appSecret = appInfo.metaData.getString("oppo_app_secret");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Bundle.getString returns null for a missing key, and TextUtils.isEmpty treats null as
        // empty, so an absent entry reports no support and does not throw.
        return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)
                && PushManager.isSupportPush(context);
    }

    @Override
    public void init(final Application app) {
        PushManager.getInstance().register(app, appKey, appSecret, new PushCallbackImpl() {
            @Override
            public void onRegister(int responseCode, String s) {
                super.onRegister(responseCode, s);
                // Code 0 is success, and s then holds the register id; on failure the numeric code
                // is posted as a string with s as the reason.
                if (responseCode == 0) {
                    RegisterMgr.postSuccess(app, PushChannel.oppo, s);
                } else {
                    RegisterMgr.postFail(app, PushChannel.oppo, String.valueOf(responseCode), s);
                }
            }
        });
        // An id the SDK already holds is posted at once, without waiting for onRegister.
        String registerID = PushManager.getInstance().getRegisterID();
        if(!TextUtils.isEmpty(registerID)){
            RegisterMgr.postSuccess(app, PushChannel.oppo, registerID);
        }
        PushManager.getInstance().requestNotificationPermission();
    }

    /**
     * Neither connect nor destroy does anything beyond logging.
     */
    @Override
    public void connect(Activity activity) {
        Log.d(TAG, "not support");
    }

    @Override
    public void destroy() {
        Log.d(TAG, "not support");
    }
}
