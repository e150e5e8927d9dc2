/*
 * A WebView with JavaScript and DOM storage turned on that exposes itself to pages as
 * window.XWebView. A long press on an image goes to the image listener. The page's close() call is
 * posted to the anchor activity's UI thread, and from there it reaches the call-event listener
 * with the current URL.
 */
package com.zalrevio.library_webview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalrevio.library_webview.interfaces.OnWebCallEventListener;
import com.zalrevio.library_webview.interfaces.OnWebImageLongClickListener;

/**
 * A WebView with JavaScript on that reports image long presses, and the page's request to close
 * (window.XWebView.close() in the page).
 */
public class XWebView extends WebView {
    public static final String JS_NAME = "XWebView";

    private Activity anchorActivity;
    private OnWebImageLongClickListener imageLongClickListener;
    private OnWebCallEventListener callEventListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Registers this object under JS_NAME. Only its @JavascriptInterface methods, here
        // close(), can be called from the page.
        addJavascriptInterface(this, JS_NAME);
        setOnLongClickListener(v -> {
            HitTestResult result = getHitTestResult();
            // A null hit-test result counts as an unknown type, so the long press is not consumed.
            int type = result == null ? HitTestResult.UNKNOWN_TYPE : result.getType();
            if (imageLongClickListener != null
                    && (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                imageLongClickListener.onWebImageLongClick(this);
                // Returning true consumes the long press. Returning false, for non-images or when
                // no listener is set, lets the WebView handle it as usual.
                return true;
            }
            return false;
        });
    }

    /**
     * The activity whose UI thread the page's calls are handed to.
     */
    public void setAnchorActivity(Activity activity) {
        this.anchorActivity = activity;
    }

    public void setOnWebImageLongClickListener(OnWebImageLongClickListener listener) {
        this.imageLongClickListener = listener;
    }

    public void setOnWebCallEventListener(OnWebCallEventListener listener) {
        this.callEventListener = listener;
    }

    @JavascriptInterface
    public void close() {
        // Without an anchor activity, the page's close request is dropped.
        if (anchorActivity == null) return;
        // JavaScript interface calls arrive on a background thread, so the listener and getUrl run
        // on the UI thread.
        anchorActivity.runOnUiThread(() -> {
            if (callEventListener != null) callEventListener.onWebClosed(getUrl());
        });
    }
}
