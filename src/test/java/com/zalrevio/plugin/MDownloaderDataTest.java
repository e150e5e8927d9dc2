/*
 * Tests MDownloader's data actions, which take JSON tables with columns and rows from an HTTP
 * server or from local files and write them into a SQLite file under the files directory. setUp
 * starts a local server and creates a database with a user table keyed by id. rows then queries
 * that database read-only to check what was written. Each call posts results whose message is a
 * JSON array starting with a stage number: 1 at start, 2 on success, and 3 with an error object in
 * the second slot. The server is closed after each test.
 */
package com.zalrevio.plugin;

import static com.zalrevio.AppRunner.exec;
import static com.zalrevio.TestServer.respond;
import static com.zalrevio.TestServer.utf8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrevio.AppRunner;
import com.zalrevio.AppTestBase;
import com.zalrevio.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MDownloaderDataTest extends AppTestBase {
    /**
     * One table with key column id and two rows. The key decides which existing row a later row
     * with the same id replaces.
     */
    private static final String USERS = "{\"tables\":[{\"name\":\"user\",\"key\":\"id\",\"columns\":[\"id\",\"name\"],"
            + "\"rows\":[[1,\"Ann\"],[2,\"Bob\"]]}]}";

    private TestServer server;
    private File db;

    /**
     * Creates the table the payloads target. Tables missing from the database are only created in
     * the compatibleNotExist test.
     */
    @Before
    public void setUp() throws IOException {
        server = new TestServer();
        db = new File(activity.getFilesDir(), "db/app.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        database.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, name TEXT)");
        database.close();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Opens a fresh read-only connection per call, so it sees what the plugin committed. Each row
     * becomes its values joined by commas and ended by a semicolon: rows (1,x),(2,y) give
     * "1,x;2,y;". A null column appends "null".
     */
    private String rows(String sql) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder out = new StringBuilder();
        try (Cursor cursor = database.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) out.append(i == 0 ? "" : ",").append(cursor.getString(i));
                out.append(';');
            }
        }
        database.close();
        return out.toString();
    }

    /**
     * Parses the stage array from a result message; element 0 is the stage number.
     */
    private static JSONArray stage(PluginResult result) throws Exception {
        return new JSONArray(result.getMessage());
    }

    @Test
    public void downloadDataGetWritesRowsAndReplacesByKey() throws Exception {
        server.serve("/users", 200, utf8(USERS));
        AppRunner.Results results = exec(activity, "MDownloader", "downloadData", server.url("/users"), "db/app.db");
        // await(n) waits for the nth result: first the start stage, then the finished stage.
        assertEquals(1, stage(results.await(1)).getInt(0));
        assertEquals(2, stage(results.await(2)).getInt(0));
        // Reuses key 2 with a new name. The expected rows show row 2 replaced by key and row 1
        // kept.
        server.serve("/bob", 200, utf8("{\"tables\":[{\"name\":\"user\",\"key\":\"id\",\"columns\":[\"id\",\"name\"],\"rows\":[[2,\"Bo\"]]}]}"));
        exec(activity, "MDownloader", "downloadData", server.url("/bob"), "db/app.db").await(2);
        assertEquals("1,Ann;2,Bo;", rows("SELECT id, name FROM user ORDER BY id"));
    }

    @Test
    public void downloadDataPostSendsBodyFieldsAndHeaders() throws Exception {
        // Answers 400 unless method, form body and header all match, so stage 2 proves all three
        // were sent.
        server.route("/post", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok = "POST".equals(exchange.getRequestMethod()) && body.equals("page=1")
                    && "t0k".equals(exchange.getRequestHeaders().getFirst("X-Token"));
            respond(exchange, ok ? 200 : 400, utf8(USERS));
        });
        // httpMethod 2 selects POST here, and the body fields arrive form-encoded as page=1.
        JSONObject options = new JSONObject("{\"httpMethod\":2,\"httpBodyFields\":{\"page\":\"1\"},\"httpHeaderFields\":{\"X-Token\":\"t0k\"}}");
        AppRunner.Results results = exec(activity, "MDownloader", "downloadData", server.url("/post"), "db/app.db", options);
        assertEquals(2, stage(results.await(2)).getInt(0));
        assertEquals("2;", rows("SELECT count(*) FROM user"));
    }

    @Test
    public void downloadDataReportsServerErrorsStatusAndMissingTable() throws Exception {
        // A 200 reply carrying code and message instead of tables yields stage 3 with that same
        // code and message.
        server.serve("/denied", 200, utf8("{\"code\":4001,\"message\":\"no auth\"}"));
        JSONArray denied = stage(exec(activity, "MDownloader", "downloadData", server.url("/denied"), "db/app.db").await(2));
        assertEquals(3, denied.getInt(0));
        assertEquals(4001, denied.getJSONObject(1).getInt("code"));
        assertEquals("no auth", denied.getJSONObject(1).getString("message"));

        // A 404 status yields an ERROR result instead of a stage array, with a message about the
        // URL.
        server.serve("/gone", 404, utf8("gone"));
        PluginResult gone = exec(activity, "MDownloader", "downloadData", server.url("/gone"), "db/app.db").await(2);
        assertEquals(PluginResult.Status.ERROR.ordinal(), gone.getStatus());
        assertTrue(gone.getMessage().contains("请求url错误"));

        // Table other is not in the database and no compatible option is set, so the result is
        // stage 3.
        server.serve("/other", 200, utf8("{\"tables\":[{\"name\":\"other\",\"columns\":[\"x\"],\"rows\":[[1]]}]}"));
        assertEquals(3, stage(exec(activity, "MDownloader", "downloadData", server.url("/other"), "db/app.db").await(2)).getInt(0));
    }

    @Test
    public void compatibleNotExistMakesMissingTablesAndColumns() throws Exception {
        // Adds an age column to user and a table that does not exist yet.
        server.serve("/new", 200, utf8("{\"tables\":[{\"name\":\"user\",\"key\":\"id\",\"columns\":[\"id\",\"name\",\"age\"],\"rows\":[[3,\"Cy\",30]]},"
                + "{\"name\":\"city\",\"columns\":[\"code\",\"label\"],\"rows\":[[\"sh\",\"Shanghai\"]]}]}"));
        JSONObject options = new JSONObject("{\"compatibleNotExist\":true}");
        assertEquals(2, stage(exec(activity, "MDownloader", "downloadData", server.url("/new"), "db/app.db", options).await(2)).getInt(0));
        assertEquals("3,Cy,30;", rows("SELECT id, name, age FROM user"));
        assertEquals("sh,Shanghai;", rows("SELECT code, label FROM city"));
        // Clears the cache used by the compatible mode; only the OK status is checked.
        assertEquals(PluginResult.Status.OK.ordinal(), exec(activity, "MDownloader", "clearCompatibleCache").last().getStatus());
    }

    @Test
    public void downloadDataFromFilesWritesBothAndReportsMissingFile() throws Exception {
        // Both files write into the same table: ids 1 and 2 from a, 5 from b.
        write("data/a.json", USERS);
        write("data/b.json", "{\"tables\":[{\"name\":\"user\",\"key\":\"id\",\"columns\":[\"id\",\"name\"],\"rows\":[[5,\"Eve\"]]}]}");
        JSONArray files = new JSONArray("[\"data/a.json\",\"data/b.json\"]");
        assertEquals(2, stage(exec(activity, "MDownloader", "downloadDataFromFiles", files, "db/app.db").await(2)).getInt(0));
        assertEquals("1;2;5;", rows("SELECT id FROM user ORDER BY id"));

        // A missing file gives stage 3 with a message in the error object.
        JSONArray missing = stage(exec(activity, "MDownloader", "downloadDataFromFiles", new JSONArray("[\"data/none.json\"]"), "db/app.db").await(2));
        assertEquals(3, missing.getInt(0));
        assertEquals("file does not exist", missing.getJSONObject(1).getString("message"));
    }

    /**
     * Writes UTF-8 text relative to the files directory, creating parent folders.
     */
    private void write(String path, String text) throws IOException {
        File file = new File(activity.getFilesDir(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(utf8(text));
        }
    }
}
