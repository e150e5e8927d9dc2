/*
 * Stand-in for the Weibo share SDK's message (the SDK is not served).
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
}
