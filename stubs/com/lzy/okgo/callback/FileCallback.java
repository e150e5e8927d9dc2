/*
 * Stand-in for OkGo's FileCallback (OkGo is not served): writes the body to dir/name, reporting
 * progress as it goes.
 */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends Callback<File> {
    private final String destDir;
    private final String fileName;

    public FileCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    @Override
    public File convert(okhttp3.Response response) throws Exception {
        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
        File dir = new File(destDir);
        dir.mkdirs();
        // A null fileName throws NullPointerException here. OkGo's own FileCallback instead takes
        // the file name from the response or the URL when none is given.
        File file = new File(dir, fileName);
        File part = new File(dir, fileName + ".part");
        ResponseBody body = response.body();
        final Progress progress = new Progress();
        progress.totalSize = body.contentLength();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress.currentSize += n;
                final Progress snapshot = new Progress();
                snapshot.currentSize = progress.currentSize;
                snapshot.totalSize = progress.totalSize;
                new Handler(Looper.getMainLooper()).post(() -> downloadProgress(snapshot));
            }
        }
        if (!part.renameTo(file)) throw new IOException("can't write " + file);
        return file;
    }
}
