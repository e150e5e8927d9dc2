package com.zalrevio.library_push_base.bean;

/**
 * Device manufacturers with a push channel of their own; other for the rest, with the real name
 * in {@link #real}.
 */
public enum Manufacturer {
    xiaomi, huawei, oppo, vivo, meizu, other;

    public String real;

    public String getReal() {
        return real != null ? real : name();
    }
}
