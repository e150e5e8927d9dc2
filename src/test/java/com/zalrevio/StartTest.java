/*
 * Checks two start paths under Robolectric. A normal launch through AppRunner loads the unpacked
 * web app's index.html from the files directory, with MMKVPlugin registered. A MysoftActivity
 * built with an empty intent finishes during create and never gets a Cordova view.
 */
package com.zalrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalrevio.core.activity.MysoftActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start: the launcher opens the bundled web app. Prints what it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherLoadsUnzippedWebApp() {
        ActivityController<MysoftActivity> controller = AppRunner.start();
        MysoftActivity activity = controller.get();
        // The URL is the last one handed to Robolectric's web view; the page itself is never
        // rendered.
        String url = shadowOf((WebView) AppRunner.appView(activity).getView()).getLastLoadedUrl();
        System.out.println("Loaded URL: " + url);
        System.out.println("Plugins: " + AppRunner.pluginNames(activity));

        // The web app must sit in files/webapp; checking cordova.js as well shows that more than
        // the index page was unpacked there.
        File www = new File(activity.getFilesDir(), "webapp");
        assertEquals("file://" + new File(www, "index.html").getAbsolutePath(), url);
        assertTrue(new File(www, "cordova.js").isFile());
        assertTrue(AppRunner.pluginNames(activity).contains("MMKVPlugin"));
        // This class has no @After, so the test tears down its own controller.
        controller.pause().stop().destroy();
    }

    /** The platform's own check after onCreate (mCalled) passes, so it finishes without a crash. */
    @Test
    public void withoutIdentifierTheActivityOnlyFinishes() {
        // Only create runs, so anything the activity does after onCreate is not exercised here.
        MysoftActivity activity = Robolectric.buildActivity(MysoftActivity.class, new Intent()).create().get();
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mCalled"));
        assertTrue(activity.isFinishing());
        // A null appView shows that the activity finished before any Cordova web view was made.
        assertEquals(null, AppRunner.appView(activity));
    }
}
