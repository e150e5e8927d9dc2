/*
 * Stand-in for the GrowingIO SDK (an analytics service, not rebuilt): track() keeps the events in
 * memory, where nothing sends them.
 */
package com.growingio.android.sdk.collection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();
    private final List<Object[]> events = new ArrayList<>();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public synchronized void track(String eventName, JSONObject variables) {
        events.add(new Object[]{eventName, variables});
    }

    public synchronized List<Object[]> getEvents() {
        return new ArrayList<>(events);
    }
}
