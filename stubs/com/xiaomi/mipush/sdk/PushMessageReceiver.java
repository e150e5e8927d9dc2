/*
 * Stand-in for the Xiaomi push SDK's receiver (a push service, not rebuilt): the SDK's broadcasts
 * (see MiPushClient), with a command result, a message or the permissions that registration needs,
 * are handed to the callbacks.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Calls the matching callback at once within onReceive. A message extra wins over permissions, and
 * any message kind other than arrived or clicked goes to the pass-through callback. Each callback
 * does nothing unless overridden.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra("message");
        String[] permissions = intent.getStringArrayExtra("permissions");
        if (message instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) message);
        } else if (message instanceof MiPushMessage) {
            MiPushMessage pushMessage = (MiPushMessage) message;
            if (pushMessage.kind == MiPushMessage.NOTIFICATION_ARRIVED) {
                onNotificationMessageArrived(context, pushMessage);
            } else if (pushMessage.kind == MiPushMessage.NOTIFICATION_CLICKED) {
                onNotificationMessageClicked(context, pushMessage);
            } else {
                onReceivePassThroughMessage(context, pushMessage);
            }
        } else if (permissions != null) {
            onRequirePermissions(context, permissions);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
