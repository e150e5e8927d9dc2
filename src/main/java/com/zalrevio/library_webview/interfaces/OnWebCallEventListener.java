package com.zalrevio.library_webview.interfaces;

public interface OnWebCallEventListener {
    /**
     * The page asked to close.
     */
    void onWebClosed(String url);
}
