/*
 * Calls CordovaWebViewPlugin from the launched app to open pages in a CordovaWebActivity and close
 * them again. show resolves a page name against files/webapp, passes an http URL through unchanged
 * and applies options such as a background color. hide, called on the opened screen, finishes it
 * and sends its args to the callback kept by subscribeCallback, which stays open for later hides.
 * Refusals come back as a message on the call's own callback.
 */
package com.zalrevio.plugin;

import static com.zalrevio.AppRunner.exec;
import static com.zalrevio.AppRunner.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalrevio.AppRunner;
import com.zalrevio.AppTestBase;
import com.zalrevio.plugin.cordova_webview.CordovaWebActivity;

import java.io.File;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CordovaWebViewTest extends AppTestBase {

    /** Shows the url and gives the started screen, set up with its page loaded. */
    private ActivityController<CordovaWebActivity> show(Object... args) throws Exception {
        // The show call is answered on its callback only after some work, so the helper waits for
        // a result before taking the started intent.
        AppRunner.Results results = exec(activity, "CordovaWebViewPlugin", "show", args);
        AppRunner.waitFor(() -> results.size() > 0);
        assertEquals(PluginResult.Status.OK.ordinal(), results.last().getStatus());
        // The plugin starts the screen on the main activity; building it from that intent repeats
        // what the system would do.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<CordovaWebActivity> screen = Robolectric.buildActivity(CordovaWebActivity.class, intent).setup();
        // Marking the page loaded ends Cordova's load timeout for the new screen.
        AppRunner.finishLoad((WebView) AppRunner.appView(screen.get()).getView());
        return screen;
    }

    private static String loaded(CordovaWebActivity screen) {
        return shadowOf((WebView) AppRunner.appView(screen).getView()).getLastLoadedUrl();
    }

    @Test
    public void showOpensLocalPageAndEveryHideAnswersTheSubscriber() throws Exception {
        // Subscribing before any show lets every later hide reach this callback.
        AppRunner.Results subscriber = exec(activity, "CordovaWebViewPlugin", "subscribeCallback");
        ActivityController<CordovaWebActivity> screen = show("page2.html");
        File page = new File(activity.getFilesDir(), "webapp/page2.html");
        // "page2.html" is opened as a file URL under files/webapp.
        assertEquals("file://" + page.getAbsolutePath(), loaded(screen.get()));

        // The args 1 and "a" of hide come back as the data array [1,"a"] at 744.
        PluginResult hidden = exec(screen.get(), "CordovaWebViewPlugin", "hide", 1, "a").last();
        assertEquals(PluginResult.Status.OK.ordinal(), hidden.getStatus());
        assertTrue(screen.get().isFinishing());
        // The first screen is torn down before the second show, so each hide comes from its own
        // screen.
        screen.pause().stop().destroy();
        ActivityController<CordovaWebActivity> second = show("page2.html");
        exec(second.get(), "CordovaWebViewPlugin", "hide", "second");
        // Two hides give two results on the same subscriber.
        AppRunner.waitFor(() -> subscriber.size() > 1);
        assertEquals("[1,\"a\"]", json(subscriber.all.get(0)).getJSONArray("data").toString());
        assertEquals("[\"second\"]", json(subscriber.all.get(1)).getJSONArray("data").toString());
        // keepCallback stays true, so Results keeps taking further hides.
        assertTrue(subscriber.last().getKeepCallback());
        second.pause().stop().destroy();
    }

    @Test
    public void showAppliesOptionsAndOpensRemoteUrlAsItIs() throws Exception {
        // The URL is loaded as given even though nothing listens on that port; "#FF0000" becomes
        // the opaque color 0xFFFF0000.
        ActivityController<CordovaWebActivity> screen = show("http://127.0.0.1:9/page.html", new JSONObject("{\"background\":\"#FF0000\"}"));
        assertEquals("http://127.0.0.1:9/page.html", loaded(screen.get()));
        assertEquals(0xFFFF0000, shadowOf((WebView) AppRunner.appView(screen.get()).getView()).getBackgroundColor());
        screen.pause().stop().destroy();

        // A background that names an image not in the bundle makes show answer with ERROR.
        AppRunner.Results missing = exec(activity, "CordovaWebViewPlugin", "show", "page2.html", new JSONObject("{\"background\":\"img/none.png\"}"));
        AppRunner.waitFor(() -> missing.size() > 0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), missing.last().getStatus());
    }

    @Test
    public void showAndHideRefusals() throws Exception {
        // An empty URL and a page name missing from files/webapp are refused with their messages.
        // hide, called on the launched app's activity with no args, answers "not support".
        assertEquals("url不能为空", json(exec(activity, "CordovaWebViewPlugin", "show", "").last()).getString("message"));
        assertEquals("本地页面不存在", json(exec(activity, "CordovaWebViewPlugin", "show", "missing.html").last()).getString("message"));
        assertEquals("not support", json(exec(activity, "CordovaWebViewPlugin", "hide").last()).getString("message"));
    }
}
