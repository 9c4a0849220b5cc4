/*
 * Activity that shows one WebView and loads the address passed in the launching intent.
 */
package com.fennelin.ls.library.ui.activity;

import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.plugin.lockscreen.R;

/**
 * 网页：打开 Intent 中 AppConfig.IntentKeys.URL 指定的地址，页内链接仍在本页打开
 */
public class WebViewAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_view);
        WebView webView = (WebView) findViewById(R.id.webview);
        // With no client set, the WebView would hand clicked links to the system instead of
        // loading them itself.
        webView.setWebViewClient(new WebViewClient());
        // The caller must put the address under AppConfig.IntentKeys.URL before starting this
        // activity.
        webView.loadUrl(getIntent().getStringExtra(AppConfig.IntentKeys.URL));
    }
}
