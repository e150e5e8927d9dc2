/*
 * Stand-in for the OPPO push SDK's subscription result (a push service, not rebuilt).
 */
package com.heytap.mcssdk.mode;

public class SubscribeResult {
    private final String content;

    public SubscribeResult(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
