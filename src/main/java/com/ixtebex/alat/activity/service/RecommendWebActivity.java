/*
 * Shows the web page named by the "url" intent extra in a WebView, or a refresh panel when no
 * network is active. onCreate configures the WebView settings and reads the address. It then
 * either calls startWeb or shows the panel, whose button repeats the network check. startWeb
 * installs a client that keeps followed links in the same view and shows a progress dialog that
 * onPageStarted and onPageFinished share through mProgressDialog. The back key walks the WebView
 * history before closing the activity, and pause and resume are forwarded to both the WebView and
 * StatService.
 */
package com.ixtebex.alat.activity.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;

public class RecommendWebActivity extends Activity {

    private WebView mWebView;
    private ProgressDialog mProgressDialog;
    /**
     * Set once in onCreate and loaded again by every startWeb call, including retries from the
     * refresh button.
     */
    private String htmlUrl;
    private RelativeLayout layout;
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recommend_web);

        // Tapping the top bar closes the screen.
        findViewById(R.id.top_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = (WebView) findViewById(R.id.recommend_web_view);
        layout = (RelativeLayout) findViewById(R.id.relative);
        btn = (Button) findViewById(R.id.refresh);

        // 设置
        WebSettings setting = mWebView.getSettings();
        setSettings(setting);

        // 得到网络地址
        htmlUrl = getIntent().getStringExtra("url");

        // The network is checked only here at creation, so the refresh button gets its listener
        // only when the screen started offline.
        if (isNetworkConnected()) {
            startWeb(mWebView);
        } else {
            mWebView.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap checks again; on success it loads the page and swaps the panel for
                    // the WebView, otherwise it keeps the panel visible.
                    if (isNetworkConnected()) {
                        startWeb(mWebView);
                        layout.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                    } else {
                        mWebView.setVisibility(View.GONE);
                        layout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Closes the screen; the View parameter gives it the shape of a click handler.
     */
    public void btnClick(View view) {
        this.finish();
    }

    /**
     * 加载网页，加载期间显示进度对话框
     */
    private void startWeb(WebView webView) {
        // Each call installs a new client, replacing any earlier one.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps followed links inside this WebView
                // rather than handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The null check keeps a single dialog even when onPageStarted fires several
                // times, for example on redirects; the page stays disabled until it finishes.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(RecommendWebActivity.this);
                    mProgressDialog.setMessage("数据加载中请稍后...");
                    mProgressDialog.show();
                    mWebView.setEnabled(false);// 加载网页时禁用网页
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing the field after dismissing lets the next navigation create and show a
                // fresh dialog.
                if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                    mWebView.setEnabled(true);
                }
            }

        });
        mWebView.loadUrl(htmlUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through page history first; after following two links, two presses step back
        // and a third closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setSettings(WebSettings setting) {
        // JavaScript and DOM storage let page scripts run and keep state; overview mode fits wide
        // pages to the screen width.
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true); // 支持缩放
        setting.setBuiltInZoomControls(true); // 启用内置缩放装置
        setting.setLoadWithOverviewMode(true);
        setting.setAllowFileAccess(true); // 设置可以访问文件
        setting.setDomStorageEnabled(true);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    @Override
    public void onPause() {
        StatService.onPause(this);
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        StatService.onResume(this);
    }
}
