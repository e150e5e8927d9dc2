/*
 * Stand-in for the Weibo share SDK's web page (the SDK is not served).
 */
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String actionUrl;
    public String title;
    public String description;
}
