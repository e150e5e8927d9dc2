/*
 * Stand-in for the GrowingIO SDK's VdsAgent hooks (an analytics service, not rebuilt): each hook
 * only observes the call it wraps and does nothing.
 */
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.util.Map;

/**
 * Every hook here has an empty body, so nothing is recorded. The GrowingIO agent uses these hooks
 * to collect its automatic analytics events.
 */
public class VdsAgent {
    public static void showToast(Toast toast) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void onClick(Object object, View view) {
    }

    public static void onClick(Object object, DialogInterface dialog, int which) {
    }

    public static void onCheckedChanged(Object object, CompoundButton button, boolean isChecked) {
    }

    public static void onNewIntent(Object object, Intent intent) {
    }

    public static void loadUrl(View webView, String url) {
    }

    public static void loadUrl(View webView, String url, Map<String, String> headers) {
    }

    public static void onProgressChangedStart(View webView, int progress) {
    }

    public static void onProgressChangedEnd(View webView, int progress) {
    }

    public static void onBroadcastReceiver(Object receiver, Context context, Intent intent) {
    }

    public static void onXiaoMiMessageArrived(Object receiver, Context context, Object message) {
    }

    public static void onXiaoMiMessageClick(Object receiver, Context context, Object message) {
    }

    public static void onPendingIntentGetActivityShortBefore(Context context, int requestCode, Intent intent, int flags) {
    }

    public static void onPendingIntentGetActivityShortAfter(Context context, int requestCode, Intent intent, int flags, PendingIntent pendingIntent) {
    }

    public static void onNotify(NotificationManager manager, int id, Notification notification) {
    }
}
