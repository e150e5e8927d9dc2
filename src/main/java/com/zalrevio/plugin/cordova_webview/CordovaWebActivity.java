/*
 * A further Cordova screen. start() passes the URL and a serializable WebConfig as intent extras.
 * loadConfig reads the running web app's own config XML in place of the default. onCreate loads
 * the URL and then applies the background, either as a colour or as an image file path.
 */
package com.zalrevio.plugin.cordova_webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.PrefsHelper;
import com.zalrevio.library_cordova_webview.bean.WebConfig;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;

/**
 * A further Cordova screen of the running web app: it loads a URL with the web app's config and
 * plugins, and applies its WebConfig.
 */
public class CordovaWebActivity extends CordovaActivity {
    private static final String URL = "url";
    private static final String CONFIG = "config";

    public static void start(Activity activity, String url, WebConfig config) {
        Intent intent = new Intent(activity, CordovaWebActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(CONFIG, config);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadUrl creates appView when it does not exist yet, so the background code below runs
        // after this call.
        loadUrl(getIntent().getStringExtra(URL));
        WebConfig config = (WebConfig) getIntent().getSerializableExtra(CONFIG);
        String background = config == null ? null : config.getBackground();
        if (background != null) {
            if (background.startsWith("#")) {
                // A background starting with "#" is a colour for Color.parseColor. Any other value
                // is treated as a file path, as produced by CordovaResParser.
                appView.getView().setBackgroundColor(Color.parseColor(background));
            } else {
                appView.getView().setBackground(Drawable.createFromPath(background));
            }
        }
    }

    @Override
    protected void loadConfig() {
        String identifier = PrefsHelper.getPrefs(AppPrefs.class).getIdentifier();
        // The app identifier is used as an xml resource name. getIdentifier returns 0 when there
        // is no such resource, and then the default Cordova config is loaded.
        int id = getResources().getIdentifier(identifier, "xml", getPackageName());
        if (id == 0) {
            super.loadConfig();
            return;
        }
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getResources().getXml(id));
        preferences = parser.getPreferences();
        // The intent extras are given to the preferences as a bundle, so values passed at launch
        // can supply preferences.
        preferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }
}
