/*
 * Treats null and zero-length text alike as empty; whitespace-only text counts as content.
 */
package com.zalrevio.core.utils;

public class StrUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
