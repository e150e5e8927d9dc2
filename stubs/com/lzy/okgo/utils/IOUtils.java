/*
 * Stand-in for OkGo's IOUtils (OkGo is not served): the two folder helpers that the app calls.
 */
package com.lzy.okgo.utils;

import java.io.File;

public class IOUtils {
    public static boolean createFolder(File folder) {
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean delFileOrFolder(File file) {
        if (file == null || !file.exists()) return true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFileOrFolder(child);
            }
        }
        return file.delete();
    }
}
