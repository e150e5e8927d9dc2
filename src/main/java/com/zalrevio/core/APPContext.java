/*
 * Holds the Application as a process-wide context that get() returns, and starts the push library
 * when the app is created.
 */
package com.zalrevio.core;

import android.app.Application;
import android.content.Context;

import com.zalrevio.library_push_base.Push;

/**
 * The app's Application and its global context.
 */
public class APPContext extends Application {
    private static Context context;

    public static Context get() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the push init, so get() already returns the Application to any code that
        // runs after this point.
        context = this;
        Push.getInstance().init(this);
    }
}
