/*
 * Stand-in for the Xiaomi push SDK's client (a push service, not rebuilt). registerPush answers as
 * the service does, by a "register" command result broadcast to the app's PushMessageReceiver:
 * without a network it fails; otherwise the register id is derived from the app's id and key and
 * the device's ANDROID_ID.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            MiPushCommandMessage message;
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                Logger.log("receive a error message: network unavailable");
                message = new MiPushCommandMessage(COMMAND_REGISTER, null, 70000001, "network unavailable");
            } else {
                String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
                message = new MiPushCommandMessage(COMMAND_REGISTER,
                        Collections.singletonList(registerId(appId + "#" + appKey + "#" + device)), 0, null);
            }
            app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                    .putExtra("message", message));
        });
    }

    static String registerId(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
