package com.zalrevio.core.utils;

/**
 * Runtime permission requests (see BaseCordovaPlugin.requestPermission).
 */
public class PermissionRequester {
    public interface Callback {
        void granted();
    }
}
