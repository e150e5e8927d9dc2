/*
 * Carries push registration results from channel clients to Push through in-app broadcasts.
 * postSuccess and postFail pack the channel, a success flag and either a token or an ErrorInfo
 * into an intent with a shared action, limited to this package. The receiver created by register
 * unpacks those extras and calls the RegisterListener. register must run before any client posts,
 * because these broadcasts are not sticky and a result sent earlier reaches no one.
 */
package com.zalrevio.library_push_base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zalrevio.library_push_base.bean.ErrorInfo;
import com.zalrevio.library_push_base.bean.PushChannel;
import com.zalrevio.library_push_base.callback.RegisterListener;

public class RegisterMgr {
    private static final String TAG = "RegisterMgr";

    public static BroadcastReceiver register(Context context, RegisterListener listener) {
        RegisterReceiver receiver = new RegisterReceiver(listener);
        // Only senders holding the app's signature permission (the app itself) reach the listener.
        context.registerReceiver(receiver, new IntentFilter(RegisterReceiver.ACTION),
                context.getPackageName() + ".permission.PUSH_REGISTER", null);
        // Returned so the caller can later pass it to unregister.
        return receiver;
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        // Ignores a null context or receiver instead of throwing.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public static void postSuccess(Context context, PushChannel pushChannel, String deviceToken) {
        Intent intent = new Intent(RegisterReceiver.ACTION);
        intent.putExtra("pushChannel", pushChannel);
        intent.putExtra("success", true);
        intent.putExtra("deviceToken", deviceToken);
        // Limits delivery to this app. The sender must also hold the permission required in
        // register, or the receiver never sees the broadcast.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void postFail(Context context, PushChannel pushChannel, String errorCode, String errorMessage) {
        Intent intent = new Intent(RegisterReceiver.ACTION);
        intent.putExtra("pushChannel", pushChannel);
        intent.putExtra("success", false);
        // ErrorInfo travels as a Parcelable and is read back with getParcelableExtra in onReceive.
        intent.putExtra("errorInfo", new ErrorInfo(errorCode, errorMessage));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static class RegisterReceiver extends BroadcastReceiver {
        private static final String ACTION = "com.zalrevio.push.register";
        private RegisterListener registerListener;

        RegisterReceiver(RegisterListener listener) {
            registerListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hands the broadcast to VdsAgent before handling it.
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (intent != null && ACTION.equals(intent.getAction())) {
                PushChannel pushChannel = (PushChannel) intent.getSerializableExtra("pushChannel");
                // A missing success flag defaults to false, so such an intent is handled as a
                // failure, with errorInfo null when that extra is absent.
                boolean isSuccess = intent.getBooleanExtra("success", false);
                if (registerListener != null) {
                    if (isSuccess) {
                        String deviceToken = intent.getStringExtra("deviceToken");
                        registerListener.onSuccess(pushChannel, deviceToken);
                    } else {
                        ErrorInfo errorInfo = intent.getParcelableExtra("errorInfo");
                        registerListener.onFail(pushChannel, errorInfo);
                    }
                }
            } else {
                // Intents with a null or different action are only logged; the listener is not
                // called.
                Log.e(TAG, "onReceive intent is null or action is invalid");
            }
        }
    }
}
