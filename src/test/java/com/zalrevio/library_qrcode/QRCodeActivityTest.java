/*
 * Starts QRCodeActivity from its own generateStartIntent and checks what the user sees and what
 * the caller gets back. It checks the tip in the scan box and the flash toggle. It also checks the
 * result code and extra that the activity finishes with after a scan, the back button and the
 * scan-failure control.
 */
package com.zalrevio.library_qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {
    /**
     * setup runs the activity through create, start and resume, so its views exist and are laid
     * out.
     */
    private ActivityController<QRCodeActivity> start(String tip, boolean flash) {
        return Robolectric.buildActivity(QRCodeActivity.class,
                QRCodeActivity.generateStartIntent(RuntimeEnvironment.getApplication(), tip, flash)).setup();
    }

    @Test
    public void showsTipTogglesFlashAndAnswersTheScan() {
        // Passing true for flash is what makes the flash toggle visible at 370.
        QRCodeActivity activity = start("对准二维码", true).get();
        ZXingView zxing = activity.findViewById(R.id.zxing_view);
        CheckBox flash = activity.findViewById(R.id.flash_toggle);
        TextView tip = zxing.getScanBoxView();
        assertEquals("对准二维码", tip.getText().toString());
        // isShown is true only if the tip and all its ancestors are visible, and its parent must
        // be the ZXingView itself.
        assertTrue(tip.isShown() && tip.getParent() == zxing);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // Each click flips the flashlight, so two clicks turn it on and then off again.
        flash.performClick();
        assertTrue(zxing.isFlashlightOn());
        flash.performClick();
        assertEquals(false, zxing.isFlashlightOn());

        // Calling onScanned directly feeds the scanned text in the way the decoder would.
        zxing.onScanned("https://example.org/qr");
        assertTrue(activity.isFinishing());
        assertEquals(QRCodeActivity.RESULT_OK, shadowOf(activity).getResultCode());
        // The scanned text comes back unchanged in the RESULT extra.
        assertEquals("https://example.org/qr", shadowOf(activity).getResultIntent().getStringExtra(QRCodeActivity.RESULT));
    }

    @Test
    public void backCancelsAndScanFailFails() {
        QRCodeActivity activity = start("tip", false).get();
        // With flash off the toggle is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flash_toggle).getVisibility());
        activity.findViewById(R.id.back_btn).performClick();
        assertEquals(QRCodeActivity.RESULT_CANCEL, shadowOf(activity).getResultCode());

        // A null tip gives a GONE scan box tip, not an empty one.
        QRCodeActivity failing = start(null, true).get();
        assertEquals(View.GONE, ((ZXingView) failing.findViewById(R.id.zxing_view)).getScanBoxView().getVisibility());
        failing.findViewById(R.id.scan_fail).performClick();
        assertTrue(failing.isFinishing());
        // scan_fail finishes with RESULT_FAIL, which is separate from the RESULT_CANCEL that back
        // gives.
        assertEquals(QRCodeActivity.RESULT_FAIL, shadowOf(failing).getResultCode());
    }
}
