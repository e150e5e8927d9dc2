/*
 * Wraps one TbsReaderView from the TBS SDK. preOpen checks whether the file's extension is
 * supported, openFile hands the reader the absolute path plus a cache folder for its temporary
 * data, getView returns the view to place in a layout, and destroy stops the reader.
 */
package com.zalrevio.library_doc_preview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * Shows a document through TBS's TbsReaderView.
 */
public class ReaderView {
    private final Context context;
    private final TbsReaderView tbsReaderView;

    public ReaderView(Context context) {
        this.context = context;
        this.tbsReaderView = new TbsReaderView(context, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {
            }
        });
    }

    /**
     * Whether the reader can show a file of this type.
     */
    public boolean preOpen(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Files without a dot are rejected before the reader is asked; e.g. Report.DOCX is checked
        // as docx.
        return dot != -1 && tbsReaderView.preOpen(name.substring(dot + 1).toLowerCase(), false);
    }

    public void openFile(File file) {
        // The temp folder is made on every open; mkdirs does nothing when the folder already
        // exists.
        File temp = new File(context.getCacheDir(), "TbsReaderTemp");
        temp.mkdirs();
        Bundle bundle = new Bundle();
        bundle.putString("filePath", file.getAbsolutePath());
        bundle.putString("tempPath", temp.getAbsolutePath());
        tbsReaderView.openFile(bundle);
    }

    public View getView() {
        return tbsReaderView;
    }

    public void destroy() {
        tbsReaderView.onStop();
    }
}
