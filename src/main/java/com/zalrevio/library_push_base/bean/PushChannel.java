package com.zalrevio.library_push_base.bean;

import java.io.Serializable;

/**
 * The channels that the push clients post register results for.
 */
public enum PushChannel implements Serializable {
    xiaomi, oppo
}
