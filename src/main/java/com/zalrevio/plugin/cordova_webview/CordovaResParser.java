/*
 * Turns the web app's options for a new screen into a WebConfig, doing the work lazily inside an
 * Observable. Only "background" is read. A colour starting with "#" is kept as it is. Any other
 * value is resolved to a file, which must exist.
 */
package com.zalrevio.plugin.cordova_webview;

import android.app.Activity;
import android.text.TextUtils;

import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.PrefsHelper;
import com.zalrevio.library_cordova_webview.bean.WebConfig;

import java.io.File;
import java.io.FileNotFoundException;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * Makes the web app's options for a new screen into a WebConfig; a relative resource path is
 * resolved inside the running web app.
 */
public class CordovaResParser {

    public static Observable<WebConfig> execute(final Activity activity, final JSONObject options) {
        // Nothing runs until the Observable is subscribed to, and a missing file is delivered as
        // an onError.
        return Observable.fromCallable(() -> {
            WebConfig config = new WebConfig();
            String background = options.optString("background");
            // Values starting with "#" are treated as colours and are not resolved as files.
            if (!TextUtils.isEmpty(background) && !background.startsWith("#")) {
                File file = resolve(activity, background);
                if (!file.isFile()) throw new FileNotFoundException("资源不存在: " + background);
                background = file.getAbsolutePath();
            }
            // An absent or empty background becomes null, so the screen applies no background.
            config.setBackground(TextUtils.isEmpty(background) ? null : background);
            return config;
        });
    }

    private static File resolve(Activity activity, String path) {
        // A "file:" URL or an absolute path is resolved by FileManager.getAbsolutePath rather than
        // inside the web app.
        if (path.startsWith("file:") || path.startsWith("/")) {
            return new File(FileManager.getAbsolutePath(path));
        }
        String identifier = PrefsHelper.getPrefs(AppPrefs.class).getIdentifier();
        // A relative path sits under the www directory, in the running app's identifier folder.
        // For example, "img/bg.png" resolves to <www>/<identifier>/img/bg.png.
        return new File(new File(FileManager.getWwwDir(activity), identifier), path);
    }
}
