package com.zalrevio.util;

import android.util.Base64;

/**
 * Base64 for MysoftAesCrypt; flags as android.util.Base64's.
 */
public class MysoftAesBase64 {
    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
