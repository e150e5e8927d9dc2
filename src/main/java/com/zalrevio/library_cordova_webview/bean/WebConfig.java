package com.zalrevio.library_cordova_webview.bean;

import java.io.Serializable;

/**
 * What CordovaWebActivity applies: background, a colour (#RRGGBB) or the real path of an image
 * shown behind the page.
 */
public class WebConfig implements Serializable {
    private String background;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
