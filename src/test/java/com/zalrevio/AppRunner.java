package com.zalrevio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrevio.app.LauncherActivity;
import com.zalrevio.core.activity.MysoftActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a user would (the launcher, then the activity it starts) and calls plugins as
 * Cordova's bridge would.
 */
public final class AppRunner {
    private AppRunner() {
    }

    /** The launcher's MysoftActivity, set up, with its page loaded. */
    public static ActivityController<MysoftActivity> start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * The same, with the launcher started by this intent (a scheme link, say). The user has allowed
     * storage before, so push registers without asking for permissions.
     */
    public static ActivityController<MysoftActivity> start(Intent launcherIntent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent).setup().get();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ActivityController<MysoftActivity> controller = Robolectric.buildActivity(MysoftActivity.class, intent).setup();
        WebView webView = (WebView) appView(controller.get()).getView();
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        finishLoad(webView);
        return controller;
    }

    /** Robolectric's web view loads nothing: report the page as loaded, so Cordova's timeout stops. */
    public static void finishLoad(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        idle();
    }

    public static CordovaWebView appView(CordovaActivity activity) {
        try {
            Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends CordovaPlugin> T plugin(CordovaActivity activity, String name) {
        return (T) appView(activity).getPluginManager().getPlugin(name);
    }

    /** The names of the plugins that the activity's PluginManager holds. */
    @SuppressWarnings("unchecked")
    public static List<String> pluginNames(CordovaActivity activity) {
        try {
            Field field = appView(activity).getPluginManager().getClass().getDeclaredField("entryMap");
            field.setAccessible(true);
            return new ArrayList<>(((Map<String, ?>) field.get(appView(activity).getPluginManager())).keySet());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Calls the plugin as Cordova's bridge would and records what it answers. */
    public static Results exec(CordovaActivity activity, String plugin, String action, Object... args) throws Exception {
        CordovaPlugin p = plugin(activity, plugin);
        Results results = new Results(appView(activity));
        results.handled = p.execute(action, new JSONArray(args), results);
        return results;
    }

    public static JSONObject json(PluginResult result) throws JSONException {
        return new JSONObject(result.getMessage());
    }

    public static final class Results extends CallbackContext {
        public final List<PluginResult> all = new ArrayList<>();
        public boolean handled;
        private boolean ended;

        Results(CordovaWebView webView) {
            super("test", webView);
        }

        /** As Cordova's: a result without keepCallback ends the callback, later ones are dropped. */
        @Override
        public synchronized void sendPluginResult(PluginResult result) {
            if (ended) return;
            ended = !result.getKeepCallback();
            all.add(result);
        }

        public synchronized int size() {
            return all.size();
        }

        /** Waits for the n-th result (1-based) and gives it. */
        public PluginResult await(int n) {
            waitFor(() -> size() >= n);
            synchronized (this) {
                return all.get(n - 1);
            }
        }

        public PluginResult last() {
            return await(Math.max(1, size()));
        }
    }
}
