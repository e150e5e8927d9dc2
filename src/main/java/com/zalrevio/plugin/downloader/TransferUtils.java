/*
 * Downloads a list of files one after another on the caller's thread, keeping a running
 * TransferResult for each batch. A batch is registered under a strictly increasing timestamp
 * before onStart. interruptTransfer can then use that timestamp from another thread to mark the
 * batch and cancel its current HTTP call. A failed file increments failed and the loop goes on.
 * After an interrupt, the loop returns without onComplete.
 */
package com.zalrevio.plugin.downloader;

import com.zalrevio.core.http.OkHttpUtil;
import com.zalrevio.core.utils.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads batches of files, one file after another on the calling thread. A batch is known by
 * the timestamp that onStart hands on, so that interruptTransfer can stop it. A failed file is
 * reported and the batch goes on. mode: 0 downloads every file; 1 keeps a file that already
 * exists at its localPath.
 */
public class TransferUtils {
    public static final int MODE_KEEP_EXISTING = 1;
    private static final TransferUtils INSTANCE = new TransferUtils();

    /**
     * A concurrent map, because interruptTransfer runs on a different thread from download.
     */
    private final Map<Long, Batch> running = new ConcurrentHashMap<>();
    private long lastTimestamp;

    public static TransferUtils getInstance() {
        return INSTANCE;
    }

    public static class FileBean {
        public String url;
        public String localPath;
        public JSONObject params;

        @Override
        public String toString() {
            return url + " -> " + localPath;
        }
    }

    public interface RequestCallback {
        void onStart(JSONObject paramsJson);

        void onProgress(int total, int current, FileBean bean);

        void onComplete();

        void onFailure(FileBean bean, int errorCode, String errorDesc);
    }

    public static class TransferResult {
        public long timestamp;
        public int total;
        public int finished;
        public int failed;

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("timestamp", timestamp);
                json.put("total", total);
                json.put("finished", finished);
                json.put("failed", failed);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    private static class Batch {
        final TransferResult result = new TransferResult();
        /**
         * volatile so that the download thread sees an interrupt set from another thread.
         */
        volatile boolean interrupted;
        volatile Call call;
    }

    public void download(List<FileBean> beans, int mode, RequestCallback callback, int httpMethod,
                         Map<String, String> bodyFields, Map<String, String> headerFields) {
        Batch batch = new Batch();
        batch.result.timestamp = nextTimestamp();
        batch.result.total = beans.size();
        // The batch is registered before onStart, so it can already be interrupted from the
        // timestamp that onStart delivers.
        running.put(batch.result.timestamp, batch);
        try {
            JSONObject start = new JSONObject();
            start.put("timestamp", batch.result.timestamp);
            start.put("total", beans.size());
            callback.onStart(start);
            for (FileBean bean : beans) {
                // The interrupt flag is checked before each file. An interrupt ends the batch
                // without onComplete.
                if (batch.interrupted) return;
                File file = new File(bean.localPath);
                // In keep-existing mode an existing file is not downloaded, but it still counts as
                // finished and is reported to onProgress.
                if (!(mode == MODE_KEEP_EXISTING && file.isFile())) {
                    // httpMethod 1 sends a plain GET to the URL. Any other value sends
                    // OkHttpUtil's POST with the body and header fields. The call is stored so
                    // that interruptTransfer can cancel it.
                    try (Response response = (batch.call = OkHttpUtil.client().newCall(httpMethod == 1
                            ? new Request.Builder().url(bean.url).build()
                            : OkHttpUtil.postRequest(bean.url, bodyFields, headerFields))).execute()) {
                        if (!response.isSuccessful()) {
                            batch.result.failed++;
                            callback.onFailure(bean, response.code(), "HTTP " + response.code() + ": " + bean.url);
                            continue;
                        }
                        save(response.body().byteStream(), file);
                    } catch (IOException | IllegalArgumentException e) {
                        // After an interrupt, the cancelled call's exception is not reported as a
                        // failure.
                        if (batch.interrupted) return;
                        batch.result.failed++;
                        callback.onFailure(bean, -1, e.getMessage());
                        continue;
                    }
                }
                batch.result.finished++;
                callback.onProgress(batch.result.total, batch.result.finished, bean);
            }
            callback.onComplete();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            // The batch is removed in every case, so a later interrupt for this timestamp returns
            // null.
            running.remove(batch.result.timestamp);
        }
    }

    /**
     * Stops the running batch with this timestamp and gives what it did; null when no such batch
     * runs.
     */
    public TransferResult interruptTransfer(long timestamp) {
        // Removing the batch here means a second interrupt for the same timestamp returns null.
        Batch batch = running.remove(timestamp);
        if (batch == null) return null;
        batch.interrupted = true;
        Call call = batch.call;
        if (call != null) call.cancel();
        return batch.result;
    }

    private synchronized long nextTimestamp() {
        // Two batches started in the same millisecond, say 1000, get 1000 and then 1001, so
        // timestamps never collide.
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        return lastTimestamp;
    }

    private static void save(InputStream in, File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        // Writes to a ".part" file first and renames it afterwards, so an incomplete download is
        // never left at localPath.
        File part = new File(file.getPath() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            FileManager.copy(in, out);
        }
        // A failed rename becomes an IOException, which download reports as a failure with code
        // -1.
        if (!part.renameTo(file)) throw new IOException("can't write " + file);
    }
}
