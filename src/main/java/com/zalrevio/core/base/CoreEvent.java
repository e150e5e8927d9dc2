package com.zalrevio.core.base;

/**
 * Event posted on EventBus by the core. 100: the core has made its plugins.
 */
public class CoreEvent {
    public final int code;

    public CoreEvent(int code) {
        this.code = code;
    }
}
