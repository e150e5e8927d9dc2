/*
 * Shows a document or image given by a local path or a URL. onCreate reads the title and data
 * source from the starter intent. An existing local file opens at once; anything else is
 * downloaded into the app's download directory under a name derived from the source, then opened.
 * open shows images that decode into a zoomable PhotoView through Glide, and passes other files to
 * ReaderView, which must accept them in preOpen. Back press, load errors and unsupported files all
 * finish through setResultAndFinish.
 */
package com.zalrevio.library_doc_preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.PhotoView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.text.MessageFormat;

/**
 * 三方文档预览
 */
public class DocPreviewActivity extends AppCompatActivity {

    /**
     * 页面返回结果, 正常, 解析错误, 不支持
     */
    public static final int RESULT_CLOSE = 1;
    /**
     * Sent with the exception's stack trace text as the result data.
     */
    public static final int RESULT_ERROR = 2;
    /**
     * Sent with the file's absolute path as the result data.
     */
    public static final int RESULT_UNSUPPORT = 3;

    /**
     * The result codes above travel in EXTRA_RESULT_CODE, while the activity result itself is
     * always RESULT_OK. EXTRA_RESULT_DATA holds the file path for close and unsupported, and the
     * stack trace for errors.
     */
    public static final String EXTRA_RESULT_DATA = "extra_result_data";
    public static final String EXTRA_RESULT_CODE = "extra_result_code";

    /**
     * The extra keys are private, so callers build the start intent through generateStarterIntent.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_DATA_SOURCE = "extra_data_source";

    private String title;
    private String dataSource;
    /**
     * Starts as the data source path. download() replaces it with the target inside the download
     * directory.
     */
    private File file;

    /**
     * Set only for files that are not images, and released in onDestroy.
     */
    private ReaderView readerView;

    private ImageView backBtn;
    private TextView titleView;
    private FrameLayout container;
    private TextView progressText;
    private LinearLayout progressLayout;

    /**
     * dataSource may be a local path or a URL. An empty title is replaced by one derived from the
     * file name.
     */
    public static Intent generateStarterIntent(Context context, String title, String dataSource) {
        Intent intent = new Intent(context, DocPreviewActivity.class);
        intent.putExtra(DocPreviewActivity.EXTRA_TITLE, title);
        intent.putExtra(DocPreviewActivity.EXTRA_DATA_SOURCE, dataSource);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_preview);


        title = getIntent().getStringExtra(EXTRA_TITLE);
        dataSource = getIntent().getStringExtra(EXTRA_DATA_SOURCE);

        // dataSource must be non-null. A URL makes a File that does not exist, which routes to
        // download().
        file = new File(dataSource);

        initViews();
        // setViews needs the views from initViews and the file created above, so this order is
        // required.
        setViews();

        if (file.exists()) {
            open();
        } else {
            download();
        }
    }


    private void initViews() {
        backBtn = findViewById(R.id.back_btn);
        titleView = findViewById(R.id.title_view);
        container = findViewById(R.id.container);
        progressText = findViewById(R.id.progress_text);
        progressLayout = findViewById(R.id.progress_layout);
    }


    private void setViews() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });

        // A local file's title falls back to its name without the last extension, so
        // "report.v2.pdf" gives "report.v2".
        if (file.exists()) {
            String fileName = file.getName();
            int dotIndex = fileName.lastIndexOf(".");
            String justName = dotIndex != -1 ? fileName.substring(0, dotIndex) : fileName;
            titleView.setText(TextUtils.isEmpty(title) ? justName : title);
        } else {
            titleView.setText(TextUtils.isEmpty(title) ? Utils.getTitle(dataSource) : title);
        }
    }

    @Override
    protected void onDestroy() {
        if (readerView != null) {
            readerView.destroy();
        }
        if (container != null) {
            container.removeAllViews();
        }
        // Cancels the request tagged in download(), so that its callbacks do not touch views after
        // destruction.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * 下载文档
     */
    private void download() {
        // A download finished earlier is stored under this name, so it is reused without fetching
        // again.
        file = new File(Utils.getDownloadDir(this), Utils.getSaveFilename(dataSource));
        if (file.exists()) {
            open();
            return;
        }
        // Written under another name and renamed when complete, so a cancelled or failed
        // download never passes for a finished copy.
        final File part = new File(file.getParent(), file.getName() + ".download");
        GetRequest<File> request = OkGo.get(dataSource);
        request.tag(this)
                .execute(new FileCallback(part.getParent(), part.getName()) {
                    @Override
                    public void downloadProgress(Progress progress) {
                        // Turns byte counts into readable sizes for the "current/total" progress
                        // line.
                        String currentSize = Formatter.formatFileSize(DocPreviewActivity.this, progress.currentSize);
                        String totalSize = Formatter.formatFileSize(DocPreviewActivity.this, progress.totalSize);
                        progressText.setText(MessageFormat.format("正在下载...\n{0}/{1}", currentSize, totalSize));
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // The final name appears only after success. The exists check above relies
                        // on this to treat that name as a complete file.
                        part.renameTo(file);
                        open();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        setResultAndFinish(RESULT_ERROR, Utils.transformException(response.getException()));
                    }
                });
    }

    /**
     * 设置result并关闭页面
     */
    private void setResultAndFinish(int resultCode, String data) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(EXTRA_RESULT_DATA, data);
        // Always RESULT_OK, so callers must read EXTRA_RESULT_CODE for the real outcome.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 打开文档
     */
    private void open() {
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, without allocating pixels. Width and height come out positive
        // only when the file decodes as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        if (options.outWidth > 0 && options.outHeight > 0) {
            // Only the text is hidden here. progressLayout stays visible until Glide delivers the
            // drawable.
            progressText.setVisibility(View.GONE);
            final PhotoView photoView = new PhotoView(this);
            container.addView(photoView, llp);
            Glide.with(this)
                    .load(file)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            progressLayout.setVisibility(View.GONE);
                            photoView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            setResultAndFinish(RESULT_ERROR, Utils.transformException(e));
                        }
                    });
            return;
        }

        // Files that are not images go to ReaderView. If preOpen rejects the file, no view is
        // added and the activity finishes with RESULT_UNSUPPORT.
        readerView = new ReaderView(this);
        boolean supported = readerView.preOpen(file);
        if (supported) {
            progressLayout.setVisibility(View.GONE);
            readerView.openFile(file);
            container.addView(readerView.getView(), llp);
        } else {
            setResultAndFinish(RESULT_UNSUPPORT, file.getAbsolutePath());
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes through setResultAndFinish instead of super.onBackPressed, so that leaving
        // always reports RESULT_CLOSE with the file path.
        setResultAndFinish(RESULT_CLOSE, file.getAbsolutePath());
    }
}
