package com.fenvatra.meiyan.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvatra.meiyan.R;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页页面（广告、头条、品鉴会），extras: url, title
 */
public class WebViewActivity extends BaseActivity {

    private WebView wv_web;
    String pageName = "WebViewActivity_网页";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        setTitle(StringUtils.isEmpty(title) ? "" : title);

        wv_web = (WebView) findViewById(R.id.wv_act_web_view);
        WebSettings settings = wv_web.getSettings();
        // A wide viewport with overview mode scales pages laid out for a wider screen down to fit
        // the device.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 页面内的链接仍在本页打开
        wv_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // With no url the view stays blank, but the screen still opens.
        if (!StringUtils.isEmpty(url)) {
            wv_web.loadUrl(url);
        }
        setIsLoadSuc(true);
    }

    @Override
    public void onBackPressed() {
        if (wv_web != null && wv_web.canGoBack()) {
            wv_web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView to release its resources, and sets the field to null, before the
        // activity goes away.
        if (wv_web != null) {
            wv_web.destroy();
            wv_web = null;
        }
        super.onDestroy();
    }
}
