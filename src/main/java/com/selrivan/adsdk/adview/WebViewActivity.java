/*
 * Shows the landing page passed as the LandUrl intent extra in a full-screen WebView under a title
 * bar built in code. onCreate builds all the views: a gray 40dp bar holds a back arrow with text
 * that finishes the activity and a centered loading label. Below it are a horizontal progress bar
 * and the WebView. initWebView then configures the settings and clients before the URL is loaded.
 * The clients share the label and the bar: each page start shows both, page finish hides the
 * label, and progress reaching 100 hides the bar.
 */
package com.selrivan.adsdk.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivan.adsdk.utils.DeviceUtils;

public class WebViewActivity extends Activity {

    private LinearLayout titleLayout;

    private WebView webView;

    private String url;

    private ImageView imgBack;

    private RelativeLayout relaContentLayout;

    ProgressBar bar;

    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        url = getIntent().getStringExtra("LandUrl");
        relaContentLayout = new RelativeLayout(this);


        Bitmap bmpbackground = DeviceUtils.getBitmapFromSrc("img/back_sgsdk.png");
        //返回箭头图标
        this.imgBack = new ImageView(this);
        LinearLayout.LayoutParams mLayoutParamsbtn = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParamsbtn.setMargins(DeviceUtils.dpToPx(this, 18), 0, 0, 0);//图标左侧距边框18dp
        imgBack.setLayoutParams(mLayoutParamsbtn);
        imgBack.setImageBitmap(bmpbackground);


        //返回文字
        TextView textview = new TextView(this);
        LinearLayout.LayoutParams mLayoutParamsTxt = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParamsTxt.setMargins(DeviceUtils.dpToPx(this, 4), 0, 0, 0);//返回文字左侧距图标4dp
        textview.setText("返回");
        textview.setLayoutParams(mLayoutParamsTxt);

        //"数据加载中..."文字内容
        textView = new TextView(this);
        LinearLayout.LayoutParams mLayoutParamsTextView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The label fills the rest of the bar, so its centered text is centered in that remaining
        // width minus the 44dp right margin.
        mLayoutParamsTextView.setMargins(0, 0, DeviceUtils.dpToPx(this, 44), 0);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(mLayoutParamsTextView);
        textView.setText("数据加载中...");

        //返回文字与图标承载
        LinearLayout backLayout = new LinearLayout(this);
        backLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        backLayout.setLayoutParams(mLayoutParams);
        backLayout.setGravity(Gravity.CENTER_VERTICAL);
        backLayout.addView(imgBack);
        backLayout.addView(textview);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //头部布局承载
        titleLayout = new LinearLayout(this);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setBackgroundColor(Color.GRAY);
        LinearLayout.LayoutParams mLayoutParamsTitle = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this, 40));
        titleLayout.setLayoutParams(mLayoutParamsTitle);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);

        titleLayout.addView(backLayout);
        titleLayout.addView(textView);
        // Id 1 is the anchor that both the progress bar and the WebView use in their BELOW rules;
        // changing it means changing both rules.
        titleLayout.setId(1);

        //网络加载进度条
        bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Height 30 is raw pixels, not dp, so the bar's physical size varies with screen density.
        RelativeLayout.LayoutParams mLayoutParamsBar = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 30);
        mLayoutParamsBar.addRule(RelativeLayout.BELOW, 1);//标题栏下方，盖在网页之上
        bar.setLayoutParams(mLayoutParamsBar);
        // Range 0 to 100 matches the values onProgressChanged passes in.
        bar.setMax(100);

        relaContentLayout.addView(titleLayout);

        // 内容区域
        webView = new WebView(this);
        RelativeLayout.LayoutParams mLayoutParamsWebView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(mLayoutParamsWebView);
        webView.setId(3);
        // The rule is added to the same params object already assigned to the WebView, so it still
        // applies at layout time.
        mLayoutParamsWebView.addRule(RelativeLayout.BELOW, 1);
        relaContentLayout.addView(webView);
        // Added after the WebView, so it is drawn on top of the page's upper edge.
        relaContentLayout.addView(bar);

        setContentView(relaContentLayout);
        // Settings and clients are installed before loadUrl so that the first load already uses
        // them.
        initWebView();
        webView.loadUrl(url);
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // A private app directory named cache, used below as the WebView application cache path.
        String dir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MiB.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小
        settings.setAppCachePath(dir);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);


        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Wide viewport with overview mode starts the page zoomed out to the screen width;
        // SINGLE_COLUMN reflows text into one column.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start shows the label and the bar again, even if an earlier load hid
                // them.
                textView.setVisibility(View.VISIBLE);
                bar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the label is hidden here; the bar is hidden by onProgressChanged.
                textView.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, 60 sets the bar to 60 and keeps it visible, while 100 hides the bar
                // without updating its value.
                if (newProgress >= 100) {
                    bar.setVisibility(View.GONE);
                } else {
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
