package com.zalrevio.library_cordova_webview.bean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Posted when a Cordova web screen is closed by the web app, with the arguments it closed with.
 */
public class WebCloseEvent {
    private final JSONArray params;

    private WebCloseEvent(JSONArray params) {
        this.params = params;
    }

    public static void post(JSONArray params) {
        EventBus.getDefault().post(new WebCloseEvent(params));
    }

    public JSONArray getParams() {
        return params;
    }
}
