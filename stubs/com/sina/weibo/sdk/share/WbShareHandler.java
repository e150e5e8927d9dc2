/*
 * Stand-in for the Weibo share SDK (not served): a share goes to the Weibo app as a text share
 * when it is installed, else it fails.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WEIBO_PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, message.mediaObject.title + " " + message.mediaObject.actionUrl);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new IllegalStateException("微博未安装");
        }
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null) return;
        callback.onWbShareSuccess();
    }
}
