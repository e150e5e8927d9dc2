/*
 * Shows toasts through one shared Toast instance. The first call creates it with the given context
 * and duration. Later calls only replace its text and show it again, so the first call's context
 * and duration stay in effect, and a new message replaces the one on screen instead of queueing
 * behind it.
 */
package com.zalrevio.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zalrevio.core.APPContext;

/**
 * 描述 复用同一个Toast实例的工具类
 */
@SuppressWarnings("unused")
public class UIToast {
    /**
     * 只存在一个实例
     */
    private static Toast sToast;

    public static void show(CharSequence message) {
        show(APPContext.get(), message);
    }

    public static void show(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    @SuppressLint("ShowToast")
    public static void show(Context context, CharSequence message, int duration) {
        if (sToast == null) {
            sToast = Toast.makeText(context, message, duration);
        } else {
            sToast.setText(message);
        }
        sToast.show();
        VdsAgent.showToast(sToast);
    }
}
