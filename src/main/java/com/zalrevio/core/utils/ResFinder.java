/*
 * Resolves resource ids by name and type within the app's own package through getIdentifier, which
 * yields 0 when nothing matches. The view and string helpers turn that 0 into null or an empty
 * string.
 */
package com.zalrevio.core.utils;

import android.content.Context;
import android.view.View;

/**
 * Looks resources up by name; 0 (or null) when there is none.
 */
public class ResFinder {
    /**
     * View.generateViewId returns an id that does not clash with ids from resources; it needs API
     * 17 or later.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }

    public static int layoutId(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int mipmapId(Context context, String name) {
        return id(context, name, "mipmap");
    }

    public static View findViewById(Context context, View parent, String name) {
        int id = id(context, name, "id");
        // A missing id returns null without searching the parent.
        return id == 0 ? null : parent.findViewById(id);
    }

    public static String string(Context context, String name) {
        int id = id(context, name, "string");
        // A missing string resource gives an empty string, never null.
        return id == 0 ? "" : context.getString(id);
    }

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
