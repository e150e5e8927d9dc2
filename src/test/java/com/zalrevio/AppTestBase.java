package com.zalrevio;

import com.zalrevio.core.activity.MysoftActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests that run with the app started from its launcher.
 */
public abstract class AppTestBase {
    protected ActivityController<MysoftActivity> controller;
    protected MysoftActivity activity;

    /** What must hold before the start (permissions, say). */
    protected void beforeStart() {
    }

    @Before
    public void startApp() throws Exception {
        beforeStart();
        controller = AppRunner.start();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }
}
