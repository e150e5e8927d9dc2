package com.zalrevio.library_webview.bean;

/**
 * An entry of the share dialog: 1 WeChat friend, 2 Moments, 3 QQ friend, 4 QZone, 5 Weibo, 6 copy.
 */
public class ShareItem {
    private final int shareType;
    private final String name;

    public ShareItem(int shareType, String name) {
        this.shareType = shareType;
        this.name = name;
    }

    public int getShareType() {
        return shareType;
    }

    public String getName() {
        return name;
    }
}
