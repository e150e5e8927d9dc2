package com.zalrevio.library_webview.interfaces;

import android.webkit.WebView;

public interface OnWebImageLongClickListener {
    /**
     * An image was long pressed; the web view's hit test result names it.
     */
    void onWebImageLongClick(WebView webView);
}
