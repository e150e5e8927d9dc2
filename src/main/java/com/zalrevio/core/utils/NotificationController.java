/*
 * Static helpers for Android notifications: a foreground check, a one-shot vibration, the default
 * notification sound, and posting or cancelling notifications. On Android O and later, send
 * registers a high-importance channel before it builds, so the CHANNEL_ID the builder uses names
 * an existing channel. The id passed to send is the key that cancel(context, id) later removes. No
 * state is kept between calls. send and both cancel methods skip the manager call when the
 * notification service is null.
 */
package com.zalrevio.core.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public class NotificationController {
    /**
     * Used both by the channel registered in send and by the builder, so the posted notification
     * goes to that channel.
     */
    public static final String CHANNEL_ID = "NORMAL_NOTIFICATION";
    /**
     * User-visible channel name, shown in the system's notification settings.
     */
    public static final String CHANNEL_NAME = "通知";

    /**
     * True only when the top activity of the most recent task belongs to this app's package.
     * Returns false when the activity manager is unavailable or lists no task.
     */
    public static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, because only its top activity is compared with
        // this package.
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName componentName = tasks.get(0).topActivity;
            String name = componentName.getPackageName();
            return !TextUtils.isEmpty(name) && name.equals(context.getPackageName());
        }
        return false;
    }


    /**
     * 振动
     */
    public static void playVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Durations in milliseconds, alternating off and on: wait 100, vibrate 400, wait 100,
            // vibrate 400. A repeat index of -1 plays the pattern once.
            vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
        }
    }

    /**
     * 播放系统声音
     */
    public static void playSystemVoice(Context context) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();
    }

    /**
     * Posts a notification that opens url with ACTION_VIEW when tapped. id is both the
     * PendingIntent request code and the notification id, so a second send with the same id
     * replaces the notification already shown.
     */
    public static void send(Context context, String url, int id, String ticker, String title, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. There, a notification is shown only if the builder's
        // channel id names a registered channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        // url must be non-null, because Uri.parse throws on null.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The VdsAgent calls bracket getActivity with the same arguments, so keep all three in
        // step if the request code or flags change.
        VdsAgent.onPendingIntentGetActivityShortBefore(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        VdsAgent.onPendingIntentGetActivityShortAfter(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT, pendingIntent);
        // These defaults for lights, vibration and sound apply before Android O. From O on, the
        // channel's settings above govern them.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);
        // A resource id of 0 is treated as not found, and that icon is left unset.
        int largeIconId = ResFinder.mipmapId(context, "push_icon");
        if (largeIconId != 0) {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
            builder.setLargeIcon(largeIcon);
        }
        int smallIconId = ResFinder.mipmapId(context, "push_small_icon");
        if (smallIconId != 0) {
            builder.setSmallIcon(smallIconId);
        }
        if (manager != null) {
            Notification notification = builder.build();
            manager.notify(id, notification);
            VdsAgent.onNotify(manager, id, notification);
        }
    }

    /**
     * Removes only the notification posted by send with this same id.
     */
    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    /**
     * Removes every notification this app has posted.
     */
    public static void cancel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
