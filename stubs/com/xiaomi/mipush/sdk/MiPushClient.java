/*
 * Stand-in for the Xiaomi push SDK's client (a push service, not rebuilt). registerPush answers as
 * the service does, by a broadcast to the app's PushMessageReceiver: while neither READ_PHONE_STATE
 * nor WRITE_EXTERNAL_STORAGE is granted, it asks for them and does not register; else a "register"
 * command result, which fails without a network, and otherwise holds a register id derived from
 * the app's id and key and the device's ANDROID_ID.
 */
package com.xiaomi.mipush.sdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void registerPush(Context context, String appId, String appKey) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent answer = new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName());
            boolean permitted = false;
            for (String permission : PERMISSIONS) {
                permitted |= app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (!permitted) {
                app.sendBroadcast(answer.putExtra("permissions", PERMISSIONS));
                return;
            }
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
            app.sendBroadcast(answer.putExtra("message", message));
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
