/*
 * Bridges an app-integration SDK to JavaScript. On initialization it reads an app id and secret
 * from string resources and passes them to AppIntegrate.init. JavaScript registers a long-lived
 * callback with registerCloudAssistant. When the activity holds an intent whose parsed scheme
 * equals the expected code, the plugin fetches user info asynchronously and sends it, with the
 * pass message, to that callback. This happens when the callback registers or when a later new
 * intent arrives. The intent is then cleared so the same launch is not dispatched twice.
 */
package com.zalrevio.plugin;

import android.content.Intent;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalrevio.AppIntegrate;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.BuildEnv;
import com.zalrevio.core.utils.ResFinder;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudAssistantPlugin extends BaseCordovaPlugin {
    /**
     * Kept callback from the registerCloudAssistant call; until it is set, dispatchIntent returns
     * without doing anything.
     */
    private CallbackWrapper registerCallback;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        String appId = ResFinder.string(activity, "myzs_appid");
        String appSecret = ResFinder.string(activity, "myzs_appsecret");

        // Resources hold either one plain value or four colon-separated values chosen by
        // BuildEnv.index(); for example "a:b:c:d" with an index of 2 selects "c". Any other count,
        // or counts that differ between id and secret, leaves the raw strings unchanged.
        String[] split_appId = appId.split(":");
        String[] split_secret = appSecret.split(":");
        if (split_appId.length == 1 && split_secret.length == 1) {
            appId = split_appId[0];
            appSecret = split_secret[0];
        } else if (split_appId.length == 4 && split_secret.length == 4) {
            int index = BuildEnv.index();
            appId = split_appId[index];
            appSecret = split_secret[index];
        }

        AppIntegrate.init(activity, appId, appSecret);
    }

    @Override
    @Instrumented
    public void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        if (isCloudAssistantIntent(intent)) {
            dispatchIntent();
            // Clearing the intent stops a later registerCloudAssistant call from dispatching the
            // same launch again.
            activity.setIntent(null);
        }
    }

    @Override
    protected boolean onExecute(String action, JSONArray params, final CallbackWrapper callback) throws JSONException {
        //注册调用方
        if ("registerCloudAssistant".equals(action)) {
            registerCallback = callback;
            // Covers a matching launch intent that arrived before JavaScript registered its
            // callback.
            if (isCloudAssistantIntent(activity.getIntent())) {
                dispatchIntent();
                activity.setIntent(null);
            }
            return true;
        }

        return false;
    }

    private boolean isCloudAssistantIntent(Intent intent) {
        if (intent == null) return false;
        return AppIntegrate.parseScheme(intent) == 10000002;
    }

    private void dispatchIntent() {
        if (registerCallback == null) return;
        AppIntegrate.getUserInfo(userInfo -> {
            if (this.callback != null) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("userInfo", userInfo);
                    data.put("passMessage", AppIntegrate.getPassMessage());
                    // keep(true) keeps the registered callback open so each later matching intent
                    // can deliver another result.
                    registerCallback.keep(true).success(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    registerCallback.defError("获取相关信息失败");
                }
            }
        });
    }
}
