/*
 * Caches one instance per class, created lazily on first request with its no-argument constructor;
 * access is synchronized.
 */
package com.zalrevio.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance of each preferences class.
 */
public class PrefsHelper {
    private static final Map<Class<?>, Object> PREFS = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getPrefs(Class<T> clazz) {
        Object prefs = PREFS.get(clazz);
        if (prefs == null) {
            try {
                // Needs an accessible no-argument constructor. Any failure is rethrown as
                // IllegalArgumentException naming the class, and nothing is cached, so the next
                // call tries again.
                prefs = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(clazz.getName(), e);
            }
            PREFS.put(clazz, prefs);
        }
        return (T) prefs;
    }
}
