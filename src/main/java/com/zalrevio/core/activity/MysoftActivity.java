/*
 * A Cordova activity that shows a local web bundle chosen by an identifier carried in the launch
 * Intent. onCreate reads the identifier before calling super.onCreate, because Cordova's onCreate
 * calls the overridden loadConfig, which looks up an XML config resource with that name. The
 * activity then builds the web view and wraps it in a debug layout when one exists. Finally the
 * assets zip named after the identifier is copied and unzipped in the background, and its
 * index.html is loaded on the main thread.
 */
package com.zalrevio.core.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzy.okgo.utils.IOUtils;
import com.zalrevio.core.base.CoreEvent;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.PrefsHelper;
import com.zalrevio.core.utils.ResFinder;
import com.zalrevio.core.utils.SystemHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.LOG;
import org.greenrobot.eventbus.EventBus;

public class MysoftActivity extends CordovaActivity {
    /**
     * The extra key that start writes and onCreate reads back.
     */
    private static final String IDENTIFIER = "identifier";
    private String identifier;

    public static void start(Context context, String identifier) {
        Intent intent = new Intent(context, MysoftActivity.class);
        intent.putExtra(IDENTIFIER, identifier);
        context.startActivity(intent);
    }

    private AppPrefs appPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate, because loadConfig runs inside it and needs the
        // identifier.
        this.identifier = getIntent().getStringExtra(IDENTIFIER);
        // The platform requires super.onCreate even when the activity only finishes.
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(identifier)) {
            finish();
            return;
        }

        appPrefs = PrefsHelper.getPrefs(AppPrefs.class);
        // Saves the identifier in the app preferences before the web view is set up.
        appPrefs.setIdentifier(identifier);
        SystemHelper.autoSetWebViewEngine(this.preferences);
        initView();
        load();
    }

    @Override
    protected void loadConfig() {
        // Without an identifier there is no config: Cordova's onCreate still reads preferences.
        if (TextUtils.isEmpty(this.identifier)) {
            preferences = new CordovaPreferences();
            return;
        }
        // 先看看子模块
        int id = getResources().getIdentifier(this.identifier, "xml", getClass().getPackage().getName());
        if (id == 0) {
            // 再看看主module
            id = getResources().getIdentifier(this.identifier, "xml", getPackageName());
            if (id == 0) {
                LOG.e(TAG, "res/xml/config.xml is missing!");
                // If neither package has the resource, none of the config fields are set by this
                // method.
                return;
            }
        }
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getResources().getXml(id));
        preferences = parser.getPreferences();
        // Passes the intent extras to the preferences through setPreferencesBundle.
        preferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }

    private void initView() {
        appView = makeWebView();
        appView.getView().setId(ResFinder.generateViewId());
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Zoom is applied only when it is positive; 0 or below keeps the web view's default, and a
        // failure is only printed.
        int textZoom = appPrefs.getWebTextZoom();
        if (textZoom > 0) {
            try {
                SystemHelper.setWebTextZoom(appView.getView(), textZoom);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        View contentView;
        // A missing layout gives 0, and the web view is then the whole content view; otherwise it
        // is added to the layout's "content" FrameLayout.
        int debugToolsLayoutId = ResFinder.layoutId(this, "layout_debug_tools");
        if (debugToolsLayoutId == 0) {
            contentView = appView.getView();
        } else {
            contentView = LayoutInflater.from(this).inflate(debugToolsLayoutId, null);
            FrameLayout content = (FrameLayout) ResFinder.findViewById(this, contentView, "content");
            content.addView(appView.getView());
        }
        setContentView(contentView);

        // init runs only once per web view, and plugin setup follows it.
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(appView.getPluginManager());
        // The plugins are made: tell them (100).
        EventBus.getDefault().post(new CoreEvent(100));
        // The stored value is lowercased, so "Media" also routes the volume keys to the music
        // stream.
        if ("media".equals(preferences.getString("DefaultVolumeStream", "").toLowerCase(Locale.ENGLISH))) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        appView.getView().requestFocusFromTouch();
    }

    private void load() {
        // The bundle lives in files/<identifier>, and index.html inside it is the page loaded when
        // the background work ends.
        final File wwwDir = new File(getFilesDir(), identifier);
        IOUtils.createFolder(wwwDir);
        final String uriString = Uri.fromFile(new File(wwwDir, "index.html")).toString();
        // The copy and the unzip run on the io scheduler; only loadUrl runs on the main thread.
        Observable.just(identifier + ".zip")
                .map(new Function<String, File>() {
                    @Override
                    public File apply(@NonNull String zipName) throws Exception {
                        File tempDir = FileManager.getTempDir(MysoftActivity.this);
                        File file = new File(tempDir, zipName);
                        // A copy failure is only printed, and the file is still returned for unZip
                        // to try.
                        try {
                            FileManager.copyAssets(MysoftActivity.this, zipName, file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return file;
                    }
                })
                .map(new Function<File, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull File file) throws Exception {
                        boolean success = FileManager.unZip(file, wwwDir);
                        // The temporary zip is deleted whatever unZip returns.
                        IOUtils.delFileOrFolder(file);
                        return success;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(@NonNull Boolean aBoolean) {
                                   // The unzip result is not checked here, and uriString is loaded
                                   // in either case.
                                   loadUrl(uriString);
                               }
                           }
                );
    }
}
