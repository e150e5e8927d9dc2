/*
 * File-name and path helpers for the document preview. They choose the download directory, derive
 * a file name, a saved name and a title from a URL or path, and render an exception as text.
 * getSaveFilename and getTitle both build on getFilename.
 */
package com.zalrevio.library_doc_preview;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 描述 工具类
 */
public class Utils {

    /**
     * 文档下载保存路径
     */
    public static File getDownloadDir(Context context) {
        // Falls back to internal storage when external storage is unavailable. A plain file
        // occupying that path is deleted so that mkdirs can create the directory.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 获取文件名
     */
    public static String getFilename(String imgUrl) {
        String img = "";
        String[] array = imgUrl.split("/");
        if (array.length > 0) {
            for (String temp : array) {
                int endIndex = temp.indexOf("?");
                if (endIndex != -1) {
                    img = temp.substring(0, endIndex);
                    break;
                }
            }
            if (TextUtils.isEmpty(img)) {
                img = array[array.length - 1];
            }
        }
        if (TextUtils.isEmpty(img)) {
            // A timestamp name, so two calls on an unusable source can yield different names.
            img = "unknownfile_" + System.currentTimeMillis();
        }
        try {
            img = URLDecoder.decode(img, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * 获取标准的文档名
     */
    public static String getSaveFilename(String dataSource) {
        String filename = getFilename(dataSource)
                .replace('/', '_')
                .replace(File.separatorChar, '_');
        // Separators become '_' so that the name stays a single path segment. The source's hash is
        // prefixed, possibly negative as in "-123_a.pdf", so that different URLs ending in the
        // same file name are kept apart.
        return dataSource.hashCode() + "_" + filename;
    }

    /**
     * 获取文档标题
     */
    public static String getTitle(String dataSource) {
        String fileName = getFilename(dataSource);
        int dotIndex = fileName.lastIndexOf(".");
        return dotIndex != -1 ? fileName.substring(0, dotIndex) : fileName;
    }

    /**
     * 转换异常信息
     */
    public static String transformException(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints the full stack trace, including causes, into a string instead of to the console.
        t.printStackTrace(pw);
        return sw.toString();
    }

}
