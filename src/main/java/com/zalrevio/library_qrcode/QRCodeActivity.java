/*
 * Full-screen QR scanner that reports its outcome to the caller through setResult. Callers build
 * the launch intent with generateStartIntent, which sets an optional tip for the scan box and
 * whether the flash toggle is shown. The camera runs between onStart and onStop. A decoded code
 * ends the activity with RESULT_OK and the text under RESULT. The fail link and camera errors give
 * RESULT_FAIL, and back gives RESULT_CANCEL, both without data.
 */
package com.zalrevio.library_qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class QRCodeActivity extends AppCompatActivity implements QRCodeView.Delegate {
    private static final String TIP = "tip";
    private static final String FLASH = "flash";
    /**
     * These codes are 100 to 102, not the platform's -1. Inside this class RESULT_OK hides the
     * inherited constant, so callers must compare against QRCodeActivity's values.
     */
    public static final int RESULT_OK = 0x64;
    public static final int RESULT_CANCEL = 0x65;
    public static final int RESULT_FAIL = 0x66;
    public static final String RESULT = "result";

    private ZXingView zxingView;
    private ImageView backBtn;
    private TextView scanFail;
    private CheckBox flashToggle;

    public static Intent generateStartIntent(Context context, String tip, boolean flash) {
        return new Intent(context, QRCodeActivity.class).putExtra(TIP, tip).putExtra(FLASH, flash);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        // Views are bound first, because addListener and the tip setup below use the fields that
        // initView sets.
        initView();
        addListener();
        String tip = getIntent().getStringExtra(TIP);
        boolean flash = getIntent().getBooleanExtra(FLASH, false);
        if (!TextUtils.isEmpty(tip)) {
            zxingView.getScanBoxView().setTipText(tip);
        }
        // INVISIBLE keeps the toggle's space in the layout when flash is off.
        flashToggle.setVisibility(flash ? View.VISIBLE : View.INVISIBLE);
        // setFlags replaces every paint flag, so anti-aliasing has to be turned back on after it.
        scanFail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        scanFail.getPaint().setAntiAlias(true);//抗锯齿
    }

    private void initView() {
        zxingView = findViewById(R.id.zxing_view);
        backBtn = findViewById(R.id.back_btn);
        scanFail = findViewById(R.id.scan_fail);
        flashToggle = findViewById(R.id.flash_toggle);
    }

    private void addListener() {
        zxingView.setDelegate(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
        scanFail.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Tapping the fail link ends the scan the same way a camera error does, with
                // RESULT_FAIL.
                onScanQRCodeOpenCameraError();
            }
        });
        flashToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                if (isChecked) {
                    zxingView.openFlashlight();
                } else {
                    zxingView.closeFlashlight();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopCamera in onStop, so the camera is held only while the activity is
        // visible and scanning restarts when the user comes back.
        zxingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        zxingView.startSpotAndShowRect(); // 显示扫描框，并开始识别

    }

    @Override
    protected void onStop() {
        if (zxingView != null) {
            zxingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (zxingView != null) {
            zxingView.onDestroy(); // 销毁二维码扫描控件
        }
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // The decoded text is the only data returned, and finish closes the scanner after the
        // first decode.
        Intent resultDatas = new Intent();
        resultDatas.putExtra(RESULT, result);
        setResult(RESULT_OK, resultDatas);
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        Log.d("QRCodeActivity", "isDark:" + isDark);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        setResult(RESULT_FAIL);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller gets
        // RESULT_CANCEL instead of the default cancel code.
        setResult(RESULT_CANCEL);
        super.onBackPressed();
    }
}
