/*
 * Starts WebActivity the way a caller would. It uses a WebConfig with nav bar, refresh, share,
 * floating return, image long-press and a bound close method, and a page served by TestServer.
 * Then it checks the bar, the calls on the web view, the share and image-save flows, the page's
 * close call and ALiPayActivity. Each WebEvent on the default EventBus is recorded as its code
 * followed by its args, so tests can compare the whole order of events. setUp subscribes before
 * the activity starts, so the load event is seen; tearDown unsubscribes and stops the server.
 */
package com.zalrevio.library_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrevio.AppRunner;
import com.zalrevio.TestServer;
import com.zalrevio.library_webview.activity.ALiPayActivity;
import com.zalrevio.library_webview.activity.WebActivity;
import com.zalrevio.library_webview.bean.WebConfig;
import com.zalrevio.library_webview.bean.WebEvent;
import com.zalrevio.library_webview.view.XWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebActivityTest {
    private final Events events = new Events();
    private TestServer server;
    private Activity caller;
    private String url;
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private XWebView webView;

    public static class Events {
        /**
         * An event with code 1 and no args is stored as "1[]"; one with code 6 and two args as
         * "6[onClosed, <url>]".
         */
        final List<String> posted = new ArrayList<>();

        @Subscribe
        public void onEvent(WebEvent event) {
            posted.add(event.getCode() + Arrays.toString(event.getArgs()));
        }
    }

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(events);
        // The page asks for pic.png by a relative path, so the image resolves to /pic.png on the
        // same server.
        server = new TestServer().serve("/page.html", 200, TestServer.utf8("<html><img src='pic.png'></html>"))
                .serve("/pic.png", 200, TestServer.png(10, 10));
        url = server.url("/page.html");
        // The bound method name "onClosed" comes back later as the first arg of the code 6 event
        // at 560.
        WebConfig config = new WebConfig().setUrl(url).setShowFloatReturn(true).setAddImageLongPress(true)
                .setBindCallMethod("onClosed")
                .setNavBar(new WebConfig.NavBar().setBarTitle("My page").setBarColor("#FF8800").setBarButtonColor("#000000"))
                .setRefresh(new WebConfig.Refresh().setTitle("Reload"))
                .setShare(new WebConfig.Share().setTitle("Share me"));
        // A plain set-up Activity is the caller; WebActivity.start starts from it, and its shadow
        // gives back the intent to build the real screen.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.start(caller, config);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        activity = controller.get();
        // The generic findViewById returns the view as an XWebView, which the shadow calls below
        // rely on.
        webView = activity.findViewById(R.id.web_view);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        server.close();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Opens the share dialog and clicks the item named so. */
    private void share(String item) {
        click(R.id.share);
        // The share items are searched under the dialog's content root, so only views inside the
        // latest dialog are matched.
        ViewGroup list = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        List<View> found = new ArrayList<>();
        // findViewsWithText needs an ArrayList, so the list is cast through List<?>; matching is a
        // case-insensitive search for the text inside each view's text.
        list.findViewsWithText((ArrayList<View>) (List<?>) found, item, View.FIND_VIEWS_WITH_TEXT);
        // The first match is clicked; if no item has the text, get(0) throws and the test fails.
        found.get(0).performClick();
    }

    @Test
    public void barShowsConfigAndPageLoads() {
        // "#FF8800" has no alpha, so it is read as fully opaque, 0xFFFF8800.
        assertEquals(0xFFFF8800, ((ColorDrawable) activity.findViewById(R.id.nav_bar).getBackground()).getColor());
        assertEquals("My page", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Reload", ((TextView) activity.findViewById(R.id.refresh_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.float_back).getVisibility());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // After set-up, only the load event, code 1 with no args, has been posted.
        assertEquals("[1[]]", events.posted.toString());
    }

    @Test
    public void refreshCloseAndBackWithHistory() {
        click(R.id.refresh_text);
        // Robolectric counts reload calls without loading anything.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // With history reported as present, back is expected to go back in the page (one goBack)
        // rather than close.
        shadowOf(webView).setCanGoBack(true);
        click(R.id.back);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        click(R.id.close);
        assertTrue(activity.isFinishing());
        // After the load's code 1, the refresh, back and close clicks add code 3 and then code 2,
        // in that order.
        assertEquals("[1[], 3[], 2[]]", events.posted.toString());
    }

    @Test
    public void loadErrorShowsErrorPage() {
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the client is called directly as if loading had
        // failed.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net error", url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_page).getVisibility());
    }

    @Test
    public void shareCopiesPageUrlAndWeChatOrWeiboWithoutAppFails() {
        share("复制链接");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the link also posts code 4 with the single arg 6.
        assertTrue(events.posted.contains("4[6]"));

        share("微信好友");
        // The failure toast can come after work off the click, so waitFor idles the main looper
        // until it shows.
        AppRunner.waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar must be hidden again once the share has failed.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        share("微博");
        AppRunner.waitFor(() -> "微博未安装".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void imageLongPressAsksThenSaves() {
        // The long-press listener reads the hit test result, so an image type with the server's
        // picture URL makes the press count as an image press.
        WebView.HitTestResult hit = new WebView.HitTestResult();
        hit.setType(WebView.HitTestResult.IMAGE_TYPE);
        hit.setExtra(server.url("/pic.png"));
        shadowOf(webView).setHitTestResult(hit);
        // true means the long press was consumed, and it opens the confirm dialog.
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming starts the save, which fetches /pic.png from the server before the toast
        // appears.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageCloseRequestPostsBoundMethod() {
        ((XWebView) shadowOf(webView).getJavascriptInterface(XWebView.JS_NAME)).close();
        // Idling runs anything close posted to the main looper before the checks below.
        AppRunner.idle();
        assertTrue(activity.isFinishing());
        // Code 6 carries the configured bound method name and then the page URL.
        assertTrue(events.posted.contains("6[onClosed, " + url + "]"));
    }

    @Test
    public void aliPayPostsTheUrlItIsSentOn() {
        ALiPayActivity.start(caller, url);
        // ALiPayActivity is built from the intent that start recorded on the caller.
        ALiPayActivity pay = Robolectric.buildActivity(ALiPayActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The payment web view is the first child of the content root, as it has no id to look up.
        WebView payView = (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(payView).getLastLoadedUrl());
        // An alipays: URL ends the screen and is posted with code 5 as its only arg.
        shadowOf(payView).getWebViewClient().shouldOverrideUrlLoading(payView, "alipays://platformapi/startapp?x=1");
        assertTrue(pay.isFinishing());
        assertTrue(events.posted.contains("5[alipays://platformapi/startapp?x=1]"));
    }
}
