/*
 * Hosts a configurable in-app browser. start packs a WebConfig into the intent and onCreate reads
 * it back; initView then wires the XWebView callbacks and makes the first load, and processData
 * styles the nav bar, refresh, share and progress controls from the same config. Load errors, page
 * titles and progress flow from the two client fields into the error page, the title and
 * ProgressView. Lifecycle steps and user actions are reported through WebEvent.post codes. Sharing
 * through RxJava runs off the main thread, and each subscription is kept in a CompositeDisposable
 * that onDestroy disposes.
 */
package com.zalrevio.library_webview.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalrevio.library_webview.R;
import com.zalrevio.library_webview.bean.ShareItem;
import com.zalrevio.library_webview.bean.WebConfig;
import com.zalrevio.library_webview.bean.WebEvent;
import com.zalrevio.library_webview.interfaces.OnWebCallEventListener;
import com.zalrevio.library_webview.interfaces.OnWebImageLongClickListener;
import com.zalrevio.library_webview.utils.ShareDialog;
import com.zalrevio.library_webview.utils.ShareInvoke;
import com.zalrevio.library_cordova_webview.utils.WebUtils;
import com.zalrevio.library_webview.view.ProgressView;
import com.zalrevio.library_webview.view.XWebView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends AppCompatActivity implements
        View.OnClickListener,
        OnWebCallEventListener,
        OnWebImageLongClickListener,
        ShareDialog.OnItemClickListener {

    private static final String WEB_CONFIG = "web_config";

    /**
     * Holds the subscription from every ShareObserver so onDestroy can cancel share work that is
     * still running when the activity goes away.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private XWebView mWebView;//网页
    private ImageView mBack;
    private ImageView mClose;
    private TextView mTitle;
    private ImageView mRefreshIcon;
    private TextView mRefreshText;
    private ImageView mShare;
    private LinearLayout mErrorPage;
    private ProgressView mProgressView;
    private FrameLayout mNavBar;
    private FrameLayout mContent;
    private ImageView mFloatBack;
    private ProgressBar mProgressBar;

    /**
     * Set from the intent extra at the start of onCreate; every callback except onDestroy uses it
     * without a null check, so the activity relies on that extra being present.
     */
    private WebConfig webConfig;

    /**
     * 是否加载错误
     */
    private boolean loadError;

    /**
     * 微信
     */
    private Object weixinShareHandler;
    /**
     * 腾讯
     */
    private Object qqShareHandler;
    /**
     * 微博
     */
    private Object weiboShareHandler;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The flag is set only when the config allows the fail view, so onPageFinished, which
            // also runs after a failed load, leaves the error page showing; the refresh actions
            // clear the flag again.
            if (webConfig.isShowLoadFailView()) {
                mErrorPage.setVisibility(View.VISIBLE);
                loadError = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets this WebView load each navigation itself instead of handing it
            // elsewhere.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //请求失败时保持失败的页面，否则隐藏失败页面
            if (!loadError) {
                mErrorPage.setVisibility(View.GONE);
            }
        }

    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            //如果没有设置标题则将网页的标题设置为标题
            WebConfig.NavBar navBar = webConfig.getNavBar();
            // A configured bar title wins; the page title is used only when there is no NavBar or
            // its title is empty.
            if (navBar == null || TextUtils.isEmpty(navBar.getBarTitle())) {
                mTitle.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            VdsAgent.onProgressChangedStart(view, newProgress);
            // Updates are ignored when the config hides progress. At 100 the view is hidden, and
            // any lower value shows it again, so a new load reporting 10 after a finished one
            // makes it reappear.
            if (mProgressView != null && !webConfig.isProgressHide()) {
                if (newProgress == 100) {
                    mProgressView.setVisibility(View.GONE);
                } else {
                    if (mProgressView.getVisibility() == View.GONE)
                        mProgressView.setVisibility(View.VISIBLE);
                    mProgressView.setProgress(newProgress);
                }
            }
            VdsAgent.onProgressChangedEnd(view, newProgress);
        }
    };

    /**
     * The config travels as a Parcelable extra under WEB_CONFIG, the same key onCreate reads.
     */
    public static void start(Context context, WebConfig webConfig) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WEB_CONFIG, webConfig);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取配置
        this.webConfig = getIntent().getParcelableExtra(WEB_CONFIG);
        if (this.webConfig.isForceLandSpace()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_web);
        // Code 1 is posted once the config is read; initView must run before processData because
        // processData styles the views that initView looks up.
        WebEvent.post(1);
        initView();
        processData();
    }

    private void initView() {
        mWebView = findViewById(R.id.web_view);
        findViewById(R.id.error_check_network).setOnClickListener(this);
        findViewById(R.id.error_refresh_page).setOnClickListener(this);
        mErrorPage = findViewById(R.id.error_page);
        mProgressView = findViewById(R.id.progress_view);
        mFloatBack = findViewById(R.id.float_back);
        mFloatBack.setOnClickListener(this);
        mProgressBar = findViewById(R.id.progress_bar);

        mContent = findViewById(R.id.content);
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mClose = findViewById(R.id.close);
        mClose.setOnClickListener(this);
        mTitle = findViewById(R.id.title);
        mShare = findViewById(R.id.share);
        mShare.setOnClickListener(this);
        mRefreshText = findViewById(R.id.refresh_text);
        mRefreshText.setOnClickListener(this);
        mRefreshIcon = findViewById(R.id.refresh_icon);
        mRefreshIcon.setOnClickListener(this);
        mNavBar = findViewById(R.id.nav_bar);


        // The clients and listeners are attached before the first load so that the first page's
        // errors, title and progress already reach this activity.
        this.mWebView.setAnchorActivity(this);
        this.mWebView.setWebViewClient(this.webViewClient);
        this.mWebView.setWebChromeClient(this.webChromeClient);
        this.mWebView.setOnWebImageLongClickListener(this);
        this.mWebView.setOnWebCallEventListener(this);

        // Only this first load sends a fixed Referer header; loads started later from a refresh
        // call plain loadUrl without it.
        Map<String, String> header = new HashMap<>();
        header.put("Referer", "http://wxpay.wxutil.com");
        String url = webConfig.getUrl();
        mWebView.loadUrl(url, header);
        VdsAgent.loadUrl(mWebView, url, header);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int id = view.getId();
        // Both back buttons go through onBackPressed, so they step back through page history
        // before leaving.
        if (id == R.id.back || id == R.id.float_back) {
            onBackPressed();
        } else if (id == R.id.close) {
            WebEvent.post(2);
            finish();
        } else if (id == R.id.refresh_text || id == R.id.refresh_icon || id == R.id.error_refresh_page) {
            // Clearing the flag first lets onPageFinished hide the error page if the new load
            // succeeds.
            loadError = false;
            //刷新方式
            WebConfig.Refresh refresh = webConfig.getRefresh();
            // With no refresh URL the current page reloads. With one, target 2 opens it outside
            // the app through ACTION_VIEW, and any other target loads it in this WebView.
            if (refresh == null || TextUtils.isEmpty(refresh.getUrl())) {
                //刷新当前网页
                mWebView.reload();
            } else {
                if (refresh.getTarget() == 2) {
                    //使用浏览器打开
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(refresh.getUrl()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    String url = refresh.getUrl();
                    mWebView.loadUrl(url);
                    VdsAgent.loadUrl(mWebView, url);
                }
            }
            // Code 3 is posted on every refresh path, including the one that opens outside the
            // app.
            WebEvent.post(3);
        } else if (id == R.id.share) {
            // A new dialog is built on each tap from the config's Share, with this activity
            // receiving the chosen item.
            ShareDialog dialog = new ShareDialog(this, webConfig.getShare());
            dialog.setOnItemClickListener(this);
            dialog.show();
            VdsAgent.showDialog(dialog);
        } else if (id == R.id.error_check_network) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Back first walks the WebView history; only when there is none left does it post code 2, the
     * same code the close button posts, and leave.
     */
    @Override
    public void onBackPressed() {
        //网页历史回退
        if (mWebView.canGoBack())
            mWebView.goBack();
        else {
            WebEvent.post(2);
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        if (webConfig != null && webConfig.isClearCookie()) {
            // removeAllCookie clears the whole WebView cookie store, not only the cookies of this
            // page.
            CookieManager.getInstance().removeAllCookie();
        }
        if (disposable != null) {
            disposable.dispose();
        }

        if (mContent != null && mWebView != null) {
            // The WebView is removed from mContent before destroy is called on it.
            mContent.removeView(mWebView);
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 设置图片颜色
     */
    private void tintColor(ImageView imageView, String color) {
        // mutate gives this ImageView its own drawable state, so tinting one icon does not tint
        // other views sharing that resource. The color string goes through Color.parseColor, so a
        // value such as #FF0000 works and an unparseable one throws.
        Drawable drawable = DrawableCompat.wrap(imageView.getDrawable().mutate());
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(Color.parseColor(color)));
        imageView.setImageDrawable(drawable);
    }

    private void processData() {
        if (this.webConfig.isShowFloatReturn()) {
            mFloatBack.setVisibility(View.VISIBLE);
            // The float back button is shown and tinted only when enabled; otherwise it keeps the
            // visibility set in the layout.
            tintColor(mFloatBack, webConfig.getFloatReturnColor());
        }

        if (!this.webConfig.isProgressHide()) {
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.setProgressColor(webConfig.getProgressColor());
        }

        // showRefresh swaps the text refresh for the icon, but a Refresh with a title later swaps
        // it back to text.
        if (this.webConfig.isShowRefresh()) {
            mRefreshIcon.setVisibility(View.VISIBLE);
            mRefreshText.setVisibility(View.GONE);
        }

        WebConfig.NavBar navBar = this.webConfig.getNavBar();
        if (navBar != null) {
            //处理返回、分享、标题、颜色
            tintColor(mBack, navBar.getBarButtonColor());
            tintColor(mClose, navBar.getBarButtonColor());
            tintColor(mRefreshIcon, navBar.getBarButtonColor());
            tintColor(mShare, navBar.getBarButtonColor());
            //字体大小需要单独处理
            mTitle.setText(navBar.getBarTitle());
            mTitle.setTextSize(navBar.getBarFontSize());
            mTitle.setTextColor(Color.parseColor(navBar.getBarTitleColor()));
            // With barPosition 1, mContent is brought in front of its siblings, so the page is
            // drawn over the nav bar.
            if (navBar.getBarPosition() == 1) {
                mContent.bringToFront();
            }
            String barColor = navBar.getBarColor();
            // A barColor starting with # is parsed as a color, so #3366FF paints the bar at once.
            // Any other value is loaded by Glide as a bitmap and becomes the bar background when
            // ready.
            if (barColor.startsWith("#")) {
                mNavBar.setBackgroundColor(Color.parseColor(barColor));
            } else {
                Glide.with(this).load(barColor).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mNavBar.setBackgroundDrawable(new BitmapDrawable(getResources(), resource));
                    }
                });
            }
        }

        WebConfig.Refresh refresh = this.webConfig.getRefresh();
        if (refresh != null) {
            // An empty refresh title means an icon loaded from iconPath; a title instead shows the
            // text button and hides the icon, overriding showRefresh.
            if (TextUtils.isEmpty(refresh.getTitle())) {
                Glide.with(this).load(refresh.getIconPath()).into(mRefreshIcon);
            } else {
                mRefreshIcon.setVisibility(View.GONE);
                mRefreshText.setVisibility(View.VISIBLE);
                mRefreshText.setText(refresh.getTitle());
                mRefreshText.setTextSize(refresh.getFontSize());
                mRefreshText.setTextColor(Color.parseColor(refresh.getTitleColor()));
            }
        }

        // The share button appears only when the config carries a Share.
        if (this.webConfig.getShare() != null) {
            mShare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 页面关闭
     */
    @Override
    public void onWebClosed(String url) {
        // Code 6, carrying the bound call method and the URL, is posted only when a method is
        // bound; the page closes either way.
        if (!TextUtils.isEmpty(webConfig.getBindCallMethod())) {
            WebEvent.post(6,
                    webConfig.getBindCallMethod(),
                    url);
        }
        finish();
    }

    @Override
    public void onWebImageLongClick(WebView webView) {
        if (webConfig.isAddImageLongPress()) {
            // The image URL is read from the hit-test result when the press happens and is saved,
            // with mProgressBar passed along, only if the user confirms.
            final String imageUrl = webView.getHitTestResult().getExtra();
            new AlertDialog.Builder(this)
                    .setMessage("保存图片到相册？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            WebUtils.saveImage(WebActivity.this, mProgressBar, imageUrl);
                        }
                    }).show();
        }
    }

    @Override
    public void onItemClick(ShareItem item) {
        WebConfig.Share share = webConfig.getShare();
        if (share == null) return;
        // An empty share URL is filled with the current page URL and written back into the
        // config's Share, so later shares and the copy action reuse it.
        if (TextUtils.isEmpty(share.getWebpageUrl())) {
            share.setWebpageUrl(mWebView.getUrl());
        }
        // Types 1 and 2 use the weixin handler with false and true, 3 and 4 the qq handler, 5 the
        // weibo handler, and 6 copies the URL.
        switch (item.getShareType()) {
            //微信好友
            case 1: {
                // The handler is created on first use and cached. If creation fails, the method
                // returns here without posting code 4.
                if (weixinShareHandler == null) {
                    try {
                        weixinShareHandler = ShareInvoke.weixinInstance(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (weixinShareHandler == null) return;
                // The share call runs on the io scheduler, and ShareObserver gets its result on
                // the main thread.
                Observable.just(share)
                        .map(new Function<WebConfig.Share, Boolean>() {
                            @Override
                            public Boolean apply(WebConfig.Share share) throws Exception {
                                return ShareInvoke.shareWebToWeixin(weixinShareHandler, false, share);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ShareObserver());
                break;
            }
            //微信朋友圈
            case 2: {
                if (weixinShareHandler == null) {
                    try {
                        weixinShareHandler = ShareInvoke.weixinInstance(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (weixinShareHandler == null) return;
                Observable.just(share)
                        .map(new Function<WebConfig.Share, Boolean>() {
                            @Override
                            public Boolean apply(WebConfig.Share share) throws Exception {
                                return ShareInvoke.shareWebToWeixin(weixinShareHandler, true, share);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ShareObserver());
                break;
            }
            //QQ好友
            case 3: {
                if (qqShareHandler == null) {
                    try {
                        qqShareHandler = ShareInvoke.qqInstance(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The qq branches share at once on the main thread and, unlike the weixin and
                // weibo branches, still post code 4 when the handler could not be created.
                if (qqShareHandler != null) {
                    try {
                        ShareInvoke.shareWebToQQ(qqShareHandler, share);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            //QQ空间
            case 4: {
                if (qqShareHandler == null) {
                    try {
                        qqShareHandler = ShareInvoke.qqInstance(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (qqShareHandler != null) {
                    try {
                        ShareInvoke.shareWebToQZone(qqShareHandler, share);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            //微博
            case 5: {
                try {
                    // Here the null check sits inside the try block, but the effect matches the
                    // other branches: the handler is made once, and a failure returns without
                    // posting.
                    if (weiboShareHandler == null) {
                        weiboShareHandler = ShareInvoke.weiboInstance(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (weiboShareHandler == null) return;
                Observable.just(share)
                        .map(new Function<WebConfig.Share, Boolean>() {
                            @Override
                            public Boolean apply(WebConfig.Share share) throws Exception {
                                return ShareInvoke.weiboShareWeb(weiboShareHandler, share);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ShareObserver());
                break;
            }
            //复制
            case 6: {
                //获取超链接到粘贴板
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The copied text is the share URL, which has already been filled from the
                    // page when it was empty.
                    ClipData clipData = ClipData.newPlainText(null, share.getWebpageUrl());
                    clipboard.setPrimaryClip(clipData);
                    Toast toast = Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
                break;
            }
        }
        // Code 4 with the share type is posted for every type that reaches this point, including
        // types that matched no branch.
        WebEvent.post(4, item.getShareType());
    }

    /**
     * Shows mProgressBar while a share runs and hides it on completion or error. A false result
     * shows a failure toast, and an error shows the exception message.
     */
    private class ShareObserver implements Observer<Boolean> {

        @Override
        public void onSubscribe(Disposable d) {
            // Each subscription is registered so onDestroy can dispose it.
            disposable.add(d);
            WebActivity.this.mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNext(Boolean flag) {
            if (!flag) {
                Toast toast = Toast.makeText(WebActivity.this, "分享失败", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        }

        @Override
        public void onError(Throwable e) {
            Toast toast = Toast.makeText(WebActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            WebActivity.this.mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onComplete() {
            WebActivity.this.mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to whichever handlers exist; both calls share one try block, so if the qq
        // call throws, the weibo call is skipped.
        try {
            if (qqShareHandler != null) {
                ShareInvoke.onActivityResultData(qqShareHandler, requestCode, resultCode, data);
            }

            if (weiboShareHandler != null) {
                ShareInvoke.weiboDoResultIntent(weiboShareHandler, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
