/*
 * Stand-in for the BGA QR code view's scan box (not served): a view inside the scanner that shows
 * its tip text, in white on the camera's dark screen; it is hidden while there is no tip.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class ScanBoxView extends TextView {

    public ScanBoxView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setTipText(String tipText) {
        setText(tipText);
        setVisibility(TextUtils.isEmpty(tipText) ? GONE : VISIBLE);
    }
}
