/*
 * Opens files through DocPreviewPlugin from the launched app and checks the DocPreviewActivity
 * that it starts for a result. A local image is shown in a PhotoView, a PDF that the preview does
 * not show goes to a system chooser, and a remote file is downloaded first. Empty or missing paths
 * are refused. The plugin's callback first gets status 1 when the preview starts. A second result
 * comes once the preview's result is handed back by finish: status 2 with the file's absolute
 * path, or 3 for a failure.
 */
package com.zalrevio.plugin;

import static com.zalrevio.AppRunner.exec;
import static com.zalrevio.AppRunner.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.zalrevio.AppRunner;
import com.zalrevio.AppTestBase;
import com.zalrevio.TestServer;
import com.zalrevio.library_doc_preview.DocPreviewActivity;
import com.zalrevio.library_doc_preview.R;
import com.zalrevio.library_doc_preview.Utils;
import com.zalrevio.tbslib.TbsInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocPreviewTest extends AppTestBase {
    private TestServer server;
    private AppRunner.Results callback;

    @Override
    protected void beforeStart() {
        // beforeStart runs before AppRunner.start, so the TBS permissions are already granted
        // while the app starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TbsInitializer.MUST_PERMISSIONS);
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server and adds its own routes.
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private File file(String name, byte[] bytes) throws Exception {
        // Files go under files/docs, so the relative path "docs/photo.png" given to open points at
        // them; the plugin answers with the absolute path, as 866 checks.
        File file = new File(activity.getFilesDir(), "docs/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Opens the path through the plugin and gives the DocPreviewActivity that it starts. */
    private ActivityController<DocPreviewActivity> open(String path) throws Exception {
        // The callback is kept in a field so that finish can wait for its later results.
        callback = exec(activity, "DocPreviewPlugin", "open", path);
        JSONObject opened = json(callback.await(1));
        // Status 1 is the first answer and comes before the preview has finished.
        assertEquals(1, opened.getInt("status"));
        // peek leaves the started intent queued, because finish takes it later with
        // getNextStartedActivityForResult; the calls must come in that order.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DocPreviewActivity.class, intent).setup();
    }

    /** Hands the preview's result back to the web app's activity, as the system would. */
    private JSONObject finish(ActivityController<DocPreviewActivity> preview, int n) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity shadowPreview = shadowOf(preview.get());
        // Passing the started intent lets the shadow match the request, so the activity's
        // onActivityResult runs with the preview's code and data.
        shadowOf(activity).receiveResult(started.intent, shadowPreview.getResultCode(), shadowPreview.getResultIntent());
        // n counts results from 1; after the status 1 answer the preview's result is the second,
        // so callers pass 2.
        return json(callback.await(n));
    }

    @Test
    public void openLocalImageShowsItAndBackAnswersPath() throws Exception {
        File image = file("photo.png", TestServer.png(40, 30));
        ActivityController<DocPreviewActivity> preview = open("docs/photo.png");
        DocPreviewActivity screen = preview.get();
        // The title is the file name without its extension: "photo.png" shows as "photo".
        assertEquals("photo", ((TextView) screen.findViewById(R.id.title_view)).getText().toString());
        FrameLayout container = screen.findViewById(R.id.container);
        assertTrue(container.getChildAt(0) instanceof PhotoView);

        // Going back makes the preview set its result and finish, and finish then hands that
        // result to the app's activity.
        screen.onBackPressed();
        JSONObject closed = finish(preview, 2);
        assertEquals(2, closed.getInt("status"));
        assertEquals(image.getAbsolutePath(), closed.getString("data"));
    }

    @Test
    public void documentTheReaderCantOpenGoesToSystemViewer() throws Exception {
        // A few PDF marker bytes are enough for a file with the .pdf type.
        File pdf = file("report.pdf", "%PDF-1.4\n%%EOF\n".getBytes("UTF-8"));
        ActivityController<DocPreviewActivity> preview = open("file://" + pdf.getAbsolutePath());
        // The preview finishes at once and hands the file on to another app.
        assertTrue(preview.get().isFinishing());
        JSONObject result = finish(preview, 2);
        assertEquals(2, result.getInt("status"));
        assertEquals(pdf.getAbsolutePath(), result.getString("data"));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the view intent, which has the PDF's MIME type and a content URI
        // rather than a file one.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void remoteDocumentIsDownloadedFirstOrFails() throws Exception {
        // The 404 route has an empty body, so TestServer sends it with length -1.
        server.serve("/pic.png", 200, TestServer.png(20, 10)).serve("/gone.png", 404, new byte[0]);
        ActivityController<DocPreviewActivity> preview = open(server.url("/pic.png"));
        DocPreviewActivity screen = preview.get();
        // The download lands in the preview's download directory under the name Utils derives from
        // the URL.
        File saved = new File(Utils.getDownloadDir(screen), Utils.getSaveFilename(server.url("/pic.png")));
        // The download runs off the main thread, so the test idles until the preview has added a
        // view to its container.
        AppRunner.waitFor(() -> ((FrameLayout) screen.findViewById(R.id.container)).getChildCount() > 0);
        assertTrue(saved.isFile());
        // The progress text shown during the download starts with "正在下载".
        assertTrue(((TextView) screen.findViewById(R.id.progress_text)).getText().toString().startsWith("正在下载"));
        assertEquals("pic", ((TextView) screen.findViewById(R.id.title_view)).getText().toString());
        screen.onBackPressed();
        // Status 2 reports the downloaded copy's path, not the URL.
        assertEquals(saved.getAbsolutePath(), finish(preview, 2).getString("data"));

        ActivityController<DocPreviewActivity> failing = open(server.url("/gone.png"));
        // A failed download finishes the preview by itself, with no user action.
        AppRunner.waitFor(() -> failing.get().isFinishing());
        JSONObject failed = finish(failing, 2);
        // A failed download gives status 3.
        assertEquals(3, failed.getInt("status"));
    }

    @Test
    public void emptyOrMissingPathIsRefused() throws Exception {
        // The refusal comes straight back on the open call's callback, with no activity started:
        // status 3 with code 1001 in data.
        JSONObject empty = json(exec(activity, "DocPreviewPlugin", "open", "").last());
        assertEquals(3, empty.getInt("status"));
        assertEquals(1001, empty.getJSONObject("data").getInt("code"));
        assertEquals("path不能为空", empty.getJSONObject("data").getString("message"));
        // A relative path with no file behind it is refused with status 3 and its own message.
        JSONObject missing = json(exec(activity, "DocPreviewPlugin", "open", "docs/none.pdf").last());
        assertEquals(3, missing.getInt("status"));
        assertEquals("文件不存在", missing.getJSONObject("data").getString("message"));
    }

    @Test
    public void coreEventInitializesTbsWhenPermissionsAreGranted() throws Exception {
        // The private flag is read by reflection; true means the init method was called while the
        // app started, after the permissions from beforeStart were granted.
        Field called = TbsInitializer.class.getDeclaredField("isCallInitMethod");
        called.setAccessible(true);
        assertEquals(true, called.get(TbsInitializer.getInstance()));
    }
}
