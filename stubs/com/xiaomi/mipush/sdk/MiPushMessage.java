/*
 * Stand-in for the Xiaomi push SDK's message (a push service, not rebuilt): its kind names the
 * receiver's callback that gets it.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    public static final int PASS_THROUGH = 0;
    public static final int NOTIFICATION_ARRIVED = 1;
    public static final int NOTIFICATION_CLICKED = 2;

    private final String content;
    final int kind;

    public MiPushMessage(String content, int kind) {
        this.content = content;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
