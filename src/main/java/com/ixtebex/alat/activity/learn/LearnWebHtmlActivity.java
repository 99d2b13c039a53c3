/*
 * Shows one learning detail page in a WebView, loading a fixed detail address with the id extra
 * appended. A web client keeps link navigation inside the view and shows a progress dialog from
 * page start to finish. A chrome client swaps the WebView for a page-supplied full-screen view in
 * landscape and puts it back in portrait. The WebView is paused, resumed and destroyed along with
 * the activity.
 */
package com.ixtebex.alat.activity.learn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;

public class LearnWebHtmlActivity extends Activity{
    private WebView mWebView;
    private TextView title_view;
    ProgressDialog progressDialog;
    ImageView back_imgview;
    String sid = "";


    @SuppressLint("SetJavaScriptEnabled") protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);


        // sid supplies the last path segment of the page that startWeb loads.
        sid = getIntent().getStringExtra("id");

        mWebView = (WebView) findViewById(R.id.webView);
        title_view = (TextView)findViewById(R.id.title_view);
        back_imgview  = (ImageView)findViewById(R.id.back_img);


        mWebView.setWebChromeClient(m_chromeClient);
        WebSettings wSet = mWebView.getSettings();
        wSet.setJavaScriptEnabled(true);                              // 设置WebView属性,能够执行Javascript脚本
        wSet.setAllowFileAccess(false);
        wSet.setDomStorageEnabled(true);
        startWeb();
    }


    public void btnClick(View v){
        finish();

    }
    /**
     * myView and myCallback persist between the show and hide calls and record whether a
     * full-screen view is up.
     */
    private WebChromeClient m_chromeClient = new WebChromeClient() {  
        private View myView   = null;  
        private CustomViewCallback myCallback  = null;  
        @Override  
        public void onShowCustomView(View view, CustomViewCallback callback) {  
            // A held callback means a full-screen view is already up: that one is told it was
            // hidden, and the new one is not shown.
            if ( myCallback != null ) {  
                myCallback.onCustomViewHidden();  
                myCallback = null;  
                return ;  
            }  
            long id = Thread.currentThread().getId();  
            // The custom view takes the WebView's place in the same parent. onHideCustomView
            // reverses this through the custom view's own parent.
            ViewGroup parent = (ViewGroup)mWebView.getParent();  
            String cname = parent.getClass().getName();  
            parent.removeView(mWebView);  
            parent.addView(view);  
            myView = view;  
            myCallback = callback;  
            // Landscape holds only while the full-screen view is up; onHideCustomView returns to
            // portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            title_view.setVisibility(View.GONE);
            back_imgview.setVisibility(View.GONE);
            m_chromeClient = this;  

        }  

        @Override  
        public void onHideCustomView() {  
            long id = Thread.currentThread().getId();  
            // There is nothing to restore when no full-screen view is shown.
            if ( myView == null )  return ;  
            if ( myCallback != null ) {  
                myCallback.onCustomViewHidden();  
                myCallback = null;  
            }  
            ViewGroup parent = (ViewGroup)myView.getParent();  
            parent.removeView(myView);  
            parent.addView(mWebView);  
            title_view.setVisibility(View.VISIBLE);
            back_imgview.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            myView = null;  
        }  

    };  

    private void startWeb() {
        mWebView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL into the same view keeps link clicks from
            // leaving the WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;  //  WebView处理超链接

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The null check allows one dialog even if onPageStarted fires again before the
                // page finishes. The WebView stays disabled until onPageFinished dismisses the
                // dialog and clears the field, so the next page start builds a new one.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(LearnWebHtmlActivity.this);
                    progressDialog.setMessage("数据加载中请稍后...");
                    progressDialog.show();
                    mWebView.setEnabled(false);
                }
            }

            //覆盖onPageFinished
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    mWebView.setEnabled(true);
                }
            }


        });
        Log.i("dev","http://learn.example/applearnDetail/"+sid);
        mWebView.loadUrl("http://learn.example/applearnDetail/"+sid);
    }


    protected void onDestroy(){

        super.onDestroy();

        mWebView.destroy();		//关闭webview
        finish();

        System.gc();// 回收
    }
    @Override
    public void onPause() {
        StatService.onPause(this);
        mWebView.onPause(); //暂停网页中正在播放的视频  
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();  
        StatService.onResume(this);
    }
}
