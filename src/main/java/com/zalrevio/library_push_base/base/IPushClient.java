/*
 * Lists a push channel's calls: init and isSupport take the Application, connect an Activity,
 * destroy ends it.
 */
package com.zalrevio.library_push_base.base;

import android.app.Activity;
import android.app.Application;

/**
 * One push channel's client.
 */
public interface IPushClient {
    void init(Application application);

    boolean isSupport(Application application);

    void connect(Activity activity);

    void destroy();
}
