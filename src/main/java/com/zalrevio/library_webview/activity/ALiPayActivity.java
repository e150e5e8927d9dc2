/*
 * Opens the given URL in a hidden WebView and closes as soon as the page tries to navigate
 * elsewhere or reports a load error, passing the outcome through WebEvent code 5. start stores the
 * URL in the extra that onCreate reads back, so the activity must be launched through start or
 * with that extra set.
 */
package com.zalrevio.library_webview.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zalrevio.library_webview.bean.WebEvent;

/**
 * 支付宝支付
 * 链接
 */
public class ALiPayActivity extends AppCompatActivity {

    private static final String ALiPayUrl = "ALiPayUrl";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ALiPayActivity.class);
        intent.putExtra(ALiPayUrl, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The first navigation counts as the result: its URL is posted and true is
                // returned, so the WebView never loads it.
                WebEvent.post(5, url);
                finish();
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On error, code 5 is posted without a URL before closing.
                WebEvent.post(5);
                finish();
            }
        });
        // The view stays hidden because only its navigation callbacks matter.
        webView.setVisibility(View.GONE);
        String url = getIntent().getStringExtra(ALiPayUrl);
        webView.loadUrl(url);
        VdsAgent.loadUrl(webView, url);
    }

}
