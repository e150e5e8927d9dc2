package com.zalrevio.library_webview.bean;

import org.greenrobot.eventbus.EventBus;

/**
 * What happened in a web screen, posted on EventBus: 1 opened, 2 closed, 3 refreshed, 4 shared
 * (with the share type), 5 pay page sent on (with its URL), 6 page closed itself (with the bound
 * method and the URL).
 */
public class WebEvent {
    private final int code;
    private final Object[] args;

    private WebEvent(int code, Object[] args) {
        this.code = code;
        this.args = args;
    }

    public static void post(int code, Object... args) {
        EventBus.getDefault().post(new WebEvent(code, args));
    }

    public int getCode() {
        return code;
    }

    public Object[] getArgs() {
        return args;
    }
}
