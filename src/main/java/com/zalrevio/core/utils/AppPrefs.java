package com.zalrevio.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrevio.core.APPContext;

/**
 * The app's settings, kept in its shared preferences.
 */
public class AppPrefs {
    private static final String WEB_TEXT_ZOOM = "web_text_zoom";
    private static final String IDENTIFIER = "identifier";

    private final SharedPreferences prefs = APPContext.get().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

    /**
     * The web view's text zoom in percent; 0 leaves the default.
     */
    public int getWebTextZoom() {
        return prefs.getInt(WEB_TEXT_ZOOM, 0);
    }

    /**
     * The identifier of the running web app.
     */
    public String getIdentifier() {
        return prefs.getString(IDENTIFIER, "");
    }

    public void setIdentifier(String identifier) {
        prefs.edit().putString(IDENTIFIER, identifier).apply();
    }
}
