package com.zalrevio.core.utils;

/**
 * The build environment: 0 development, 1 test, 2 pre-release, 3 release.
 */
public class BuildEnv {
    private static final int ENV = 3;

    public static int index() {
        return ENV;
    }
}
