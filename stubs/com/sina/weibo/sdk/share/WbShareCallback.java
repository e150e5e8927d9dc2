/*
 * Stand-in for the Weibo share SDK's callback (the SDK is not served).
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
