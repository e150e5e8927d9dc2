/*
 * A share-target picker, pinned to the bottom of the screen at full width. The constructor builds
 * a vertical list of text rows: an optional gray title, then one row for each fixed share item.
 * Tapping a row dismisses the dialog and then passes that row's ShareItem to the listener set with
 * setOnItemClickListener.
 */
package com.zalrevio.library_webview.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevio.library_webview.bean.ShareItem;
import com.zalrevio.library_webview.bean.WebConfig;

/**
 * The share targets as a list at the bottom of the screen; a click hands the item on and closes.
 */
public class ShareDialog extends Dialog {
    /**
     * The fixed share targets in display order. Their ids run 1 to 6, and the listener receives
     * the ShareItem object itself.
     */
    private static final ShareItem[] ITEMS = {
            new ShareItem(1, "微信好友"), new ShareItem(2, "微信朋友圈"), new ShareItem(3, "QQ好友"),
            new ShareItem(4, "QQ空间"), new ShareItem(5, "微博"), new ShareItem(6, "复制链接")};

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ShareItem item);
    }

    public ShareDialog(Context context, WebConfig.Share share) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // The title row has no click listener, so tapping it does nothing.
        if (share != null && share.getTitle() != null) {
            list.addView(item(context, share.getTitle(), Color.GRAY));
        }
        for (final ShareItem item : ITEMS) {
            TextView view = item(context, item.getName(), Color.BLACK);
            view.setOnClickListener(v -> {
                // The dialog is dismissed before the listener runs, and it is dismissed even when
                // no listener is set.
                dismiss();
                if (onItemClickListener != null) onItemClickListener.onItemClick(item);
            });
            list.addView(view);
        }
        setContentView(list);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView item(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        // 14 dp converted to pixels and truncated toward zero. For example, at density 2.0 the
        // padding is 28 px on every side.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
