package com.zalrevio.core.util;

import com.zalrevio.core.utils.FileManager;

import java.io.File;

public class FileUtils {
    /**
     * A path that the web app sends made real, by FileManager's rule.
     */
    public static String getAbsolutePath(String path) {
        return FileManager.getAbsolutePath(path);
    }

    public static boolean isExistFile(String path) {
        return new File(path).isFile();
    }
}
