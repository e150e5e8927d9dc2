/*
 * Stand-in for the OPPO push SDK (a push service, not rebuilt). Push is supported on OPPO-family
 * devices; register answers onRegister as the service does: without a network it fails, otherwise
 * the register id is derived from the app's key and secret and the device's ANDROID_ID.
 */
package com.heytap.mcssdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.heytap.mcssdk.callback.PushCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String registerID;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim().toLowerCase();
        return manufacturer.equals("oppo") || manufacturer.equals("realme") || manufacturer.equals("oneplus");
    }

    public void register(Context context, String appKey, String appSecret, final PushCallback callback) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                callback.onRegister(-1, "network unavailable");
                return;
            }
            String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            registerID = registerId(appKey + "#" + appSecret + "#" + device);
            callback.onRegister(0, registerID);
        });
    }

    public String getRegisterID() {
        return registerID;
    }

    /**
     * The system asks the user; nothing to do here.
     */
    public void requestNotificationPermission() {
    }

    private static String registerId(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
