package com.zalrevio.core.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.zalrevio.core.APPContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's folders and files. Web apps live in files/&lt;identifier&gt;/; a relative path that a
 * web app sends is relative to the files folder.
 */
public class FileManager {

    public static File getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        dir.mkdirs();
        return dir;
    }

    public static String getWwwDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * http(s) URLs unchanged; file:// URLs to their path; absolute paths unchanged; other paths
     * under the files folder.
     */
    public static String getAbsolutePath(String path) {
        if (path.startsWith("http")) return path;
        if (path.startsWith("file:")) return Uri.parse(path).getPath();
        if (path.startsWith("/")) return path;
        return new File(APPContext.get().getFilesDir(), path).getAbsolutePath();
    }

    /**
     * A content URI that another app may read, through the app's FileProvider.
     */
    public static Uri getUriForPath(Context context, String path) {
        File file = new File(getAbsolutePath(path));
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void copyAssets(Context context, String assetName, File dest) throws IOException {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        }
    }

    /**
     * Unzips into destDir; false when the zip can't be read or an entry points outside destDir.
     */
    public static boolean unZip(File zip, File destDir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            String root = destDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) return false;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
