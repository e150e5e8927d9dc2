/*
 * Stand-in for the GrowingIO SDK (an analytics service, not rebuilt): track() takes the event and
 * sends it nowhere.
 */
package com.growingio.android.sdk.collection;

import org.json.JSONObject;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void track(String eventName, JSONObject variables) {
    }
}
