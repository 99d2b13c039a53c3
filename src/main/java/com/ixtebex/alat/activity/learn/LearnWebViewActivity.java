/*
 * Opens the address from the url extra in a WebView set up for plugin content, zoom and wide
 * pages, and covers it with a modal progress dialog. It then scans installed packages for the
 * flash player package and either loads mFlashFilename or shows a toast asking for the player.
 * Leaving the screen by back, by a user-leave hint or by destruction tears the WebView down and
 * finishes the activity.
 */
package com.ixtebex.alat.activity.learn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;

import java.util.List;

public class LearnWebViewActivity extends Activity {
    private WebView mWebView;
    private String mFlashFilename;
    private ProgressDialog mProgressDialog;
    private String htmlUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        mWebView = (WebView)this.findViewById(R.id.webView);
        setTitle("flash播放器");
        setTitleColor(Color.RED);
        
        setSettings(mWebView.getSettings());

        htmlUrl = getIntent().getStringExtra("url");
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(htmlUrl);     

        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The dialog is indeterminate and modal; it is dismissed only from the chrome client below
        // and from onDestroy.
        mProgressDialog = ProgressDialog.show(this, "请稍等...", "加载中...", true);
        mWebView.setWebChromeClient(new WebChromeClient() { 
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Every progress callback queues its own dismiss 2000 ms later, so the dialog
                // closes 2 s after the first update and the later runs find it already closed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                }, 2000);
            }
        });
        /**
         * 检测是否已经安装flash播放器
         */
        if (checkinstallornotadobeflashapk()) {
            mWebView.loadUrl(mFlashFilename);
        } else {
            Toast.makeText(getApplicationContext(), "该视频为flash格式，请下载flash播放器", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back button handler of the shared web_view layout; it closes the screen.
     */
    public void btnClick(View v) {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * With plugins on, the page can embed plugin content. Overview mode with a wide viewport fits
     * wide pages to the screen, and the zoom controls let the user enlarge them. Form data is not
     * saved and files cannot be read.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setSettings(WebSettings setting) {
        setting.setAllowFileAccess(false);
        setting.setBuiltInZoomControls(true);
        setting.setDatabaseEnabled(true);
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setDomStorageEnabled(true);
        setting.setSaveFormData(false);
        setting.setAppCacheEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setUseWideViewPort(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    protected void onDestroy() {

        super.onDestroy();

        // The dialog goes with the screen; a dismiss still pending from onProgressChanged then
        // finds it closed.
        mProgressDialog.dismiss();
        mWebView.destroy(); // 关闭webview
        finish();

        System.gc();// 回收
    }
    /**
     * Destroys the WebView and finishes before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        mWebView.destroy();
        finish();  
        System.gc();
        super.onBackPressed();

    }

    /**
     * resumeTimers restarts the timers of every WebView in the process, not only this one.
     */
    @Override
    protected void onResume() {
        StatService.onResume(this);  //统计时长
        super.onResume();
        mWebView.resumeTimers();

    }
    /**
     * Called when the user leaves by Home or a similar action: the WebView is destroyed and the
     * screen finished, so it does not stay paused in the background.
     */
    @Override
    protected void onUserLeaveHint() {
        mWebView.destroy();		//关闭webview
        finish();
        super.onUserLeaveHint();
    }
    /**
     * Scans the full installed package list for an exact package name; an empty list or no match
     * gives false. GET_SERVICES only adds service details, which the check does not read.
     */
    private boolean checkinstallornotadobeflashapk()
    {
        /**
         * PackageInfo 中保存创建的, 或者给定的, 软件包的先关信息
         * PackageMannager 是一个类，用来获取已经安装的软件包、卸载软件包等操作
         */
        List<PackageInfo> listinfo = getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);

        /**
         *循环检测是否有该adobe软件包 
         **/
        for(PackageInfo pinfo : listinfo)
        {
            if("com.adobe.flashplayer".equals(pinfo.packageName))
            {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onPause() {
        StatService.onPause(this);  //统计时长
        super.onPause();
    }
}
