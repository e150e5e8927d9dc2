/*
 * Helpers for push setup: detecting the app's main process, building an object from a class name
 * by reflection, and registering a high-importance notification channel on Android 8.0 and later.
 */
package com.zalrevio.library_push_base.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class Utils {
    public static final String CHANNEL_ID = "PUSH_NOTIFICATION";
    public static final String CHANNEL_NAME = "推送";

    /**
     * True in the app's main process only.
     */
    public static boolean shouldInit(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager or no process list the process is treated as not main, so
        // callers skip init.
        if (am == null || am.getRunningAppProcesses() == null) return false;
        int pid = Process.myPid();
        // Finds this process by pid; the main process is named exactly after the package, so a
        // process named like the package plus ":push" gives false.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        // Reached when this pid is not in the list.
        return false;
    }

    /**
     * An instance of the class, or null when it is absent or can't be made.
     */
    public static Object generateInstance(String className) {
        try {
            // Needs a public no-argument constructor; any failure, including a class that is
            // absent, becomes null, so callers must check for it.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26; older versions need nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Creating a channel whose id already exists does not fail, so this can run on
                // every start.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }
}
