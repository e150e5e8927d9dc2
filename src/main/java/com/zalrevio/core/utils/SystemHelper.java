/*
 * Adjusts Cordova's engine choice and the web view's text zoom.
 */
package com.zalrevio.core.utils;

import android.view.View;
import android.webkit.WebView;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebViewEngine;

public class SystemHelper {
    /**
     * Uses the system web view engine unless the config names another.
     */
    public static void autoSetWebViewEngine(CordovaPreferences preferences) {
        // Fills in the webview preference only when it is absent, so an engine named in the config
        // keeps priority.
        if (!preferences.contains("webview")) {
            preferences.set("webview", SystemWebViewEngine.class.getCanonicalName());
        }
    }

    /**
     * The view has to be an android.webkit.WebView or the cast throws ClassCastException; the zoom
     * is in percent, with 100 as normal size.
     */
    public static void setWebTextZoom(View webView, int textZoom) {
        ((WebView) webView).getSettings().setTextZoom(textZoom);
    }
}
