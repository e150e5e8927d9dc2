/*
 * Tests MDownloader's batch file download against a local server. A batch is a JSON array of
 * entries with url, path and id. Each result message is a stage array: 1 with a batch timestamp at
 * start; 4 with the entry, total and count saved for each file written; 3 with the entry and an
 * error for each failure; and finally [2]. interruptDownload takes the start timestamp to stop
 * that one batch.
 */
package com.zalrevio.plugin;

import static com.zalrevio.AppRunner.exec;
import static com.zalrevio.AppRunner.json;
import static com.zalrevio.TestServer.respond;
import static com.zalrevio.TestServer.utf8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrevio.AppRunner;
import com.zalrevio.AppTestBase;
import com.zalrevio.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MDownloaderFileTest extends AppTestBase {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Three one-letter files and a 404 route for the failure case.
        server = new TestServer().serve("/a.txt", 200, utf8("A")).serve("/b.txt", 200, utf8("B"))
                .serve("/c.txt", 200, utf8("C")).serve("/missing.txt", 404, utf8("no"));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Each entry's id is its file name, and it is saved under dl/ with the same name.
     */
    private JSONObject entry(String name) throws Exception {
        return new JSONObject().put("url", server.url("/" + name)).put("path", "dl/" + name).put("id", name);
    }

    private static JSONArray stage(PluginResult result) throws Exception {
        return new JSONArray(result.getMessage());
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), path).toPath()), "UTF-8");
    }

    @Test
    public void downloadFileWritesBatchWithProgressAndGoesOnAfterAFailure() throws Exception {
        JSONObject bad = new JSONObject().put("url", "not a url").put("path", "dl/bad.txt").put("id", "bad");
        // The order is a success, a 404, a malformed URL and two more successes, which shows that
        // failures do not end the batch.
        JSONArray entries = new JSONArray().put(entry("a.txt")).put(entry("missing.txt")).put(bad).put(entry("b.txt")).put(entry("c.txt"));
        AppRunner.Results results = exec(activity, "MDownloader", "downloadFile", entries);
        JSONArray start = stage(results.await(1));
        assertEquals(1, start.getInt(0));
        assertTrue(start.getJSONObject(1).getLong("timestamp") > 0);

        JSONArray first = stage(results.await(2));
        // Progress for a is stage 4, the entry, total 5 and saved count 1. Escaped slashes are
        // undone because JSON output escapes "/".
        assertEquals("[4,{\"url\":\"" + server.url("/a.txt") + "\",\"path\":\"dl/a.txt\",\"id\":\"a.txt\"},5,1]", first.toString().replace("\\/", "/"));
        JSONArray failed = stage(results.await(3));
        assertEquals(3, failed.getInt(0));
        assertEquals("missing.txt", failed.getJSONObject(1).getString("id"));
        // The HTTP status is reported as the code, while the malformed URL gets -1.
        assertEquals(404, failed.getJSONObject(2).getInt("code"));
        JSONArray malformed = stage(results.await(4));
        assertEquals(3, malformed.getInt(0));
        assertEquals("bad", malformed.getJSONObject(1).getString("id"));
        assertEquals(-1, malformed.getJSONObject(2).getInt("code"));
        JSONArray second = stage(results.await(5));
        assertEquals("b.txt", second.getJSONObject(1).getString("id"));
        // Only saved files advance the count: b is the second saved and c the third, even though
        // two failures came before them.
        assertEquals(2, second.getInt(3));
        assertEquals(3, stage(results.await(6)).getInt(3));
        // The last message is the finish stage alone.
        assertEquals("[2]", results.await(7).getMessage());
        assertEquals("ABC", read("dl/a.txt") + read("dl/b.txt") + read("dl/c.txt"));
        // A failed entry leaves no file at its path.
        assertFalse(new File(activity.getFilesDir(), "dl/missing.txt").exists());
    }

    @Test
    public void interruptDownloadStopsRunningBatchOnly() throws Exception {
        // The latch holds the slow response until after the interrupt, so the batch is still on
        // its first entry when stopped.
        CountDownLatch release = new CountDownLatch(1);
        server.route("/slow.txt", exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            respond(exchange, 200, utf8("S"));
        });
        JSONArray entries = new JSONArray().put(entry("slow.txt")).put(entry("a.txt"));
        AppRunner.Results results = exec(activity, "MDownloader", "downloadFile", entries);
        long timestamp = stage(results.await(1)).getJSONObject(1).getLong("timestamp");

        // The interrupt answers with the batch timestamp and its total of entries.
        PluginResult stopped = exec(activity, "MDownloader", "interruptDownload", timestamp).last();
        // Released only once the interrupt result is in hand; the handler would wait at most ten
        // seconds otherwise.
        release.countDown();
        assertEquals(PluginResult.Status.OK.ordinal(), stopped.getStatus());
        assertEquals(timestamp, json(stopped).getLong("timestamp"));
        assertEquals(2, json(stopped).getInt("total"));
        // Waits so the batch can get past the slow request, then idles so any result it posts is
        // delivered and counted.
        Thread.sleep(300);
        AppRunner.idle();
        // Only the start stage arrived: no progress for slow.txt, and a.txt was never fetched.
        assertEquals(1, results.size());
        assertFalse(new File(activity.getFilesDir(), "dl/a.txt").exists());

        // The same timestamp after the stop no longer names a running batch, so it is refused.
        PluginResult unknown = exec(activity, "MDownloader", "interruptDownload", timestamp).last();
        assertEquals(PluginResult.Status.ERROR.ordinal(), unknown.getStatus());
        assertEquals("无法停止该下载队列。该下载队列已完成或者不存在", json(unknown).getString("message"));
    }

    @Test
    public void downloadFileRefusesEntryWithoutUrl() throws Exception {
        // An entry with a path but no url is rejected, and the first result is already ERROR.
        JSONArray entries = new JSONArray().put(new JSONObject().put("path", "dl/x.txt"));
        PluginResult result = exec(activity, "MDownloader", "downloadFile", entries).await(1);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertTrue(json(result).getString("message").startsWith("参数不合法"));
    }
}
