/*
 * Activity with a title bar and a WebView. It loads the "url" extra and shows the "title" extra as
 * its heading. Views are looked up by resource name at runtime, and the back button only finishes
 * the activity. The WebView is destroyed together with the activity.
 */
package com.game.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

/**
 * 悬浮窗菜单、H5支付等使用的网页界面：标题栏（返回、标题）加 WebView
 */
public class FloatWebActivity extends Activity {
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId("float_web_layout", "layout"));
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        Button backBtn = (Button) findViewById(getResId("float_web_back", "id"));
        TextView titleTxt = (TextView) findViewById(getResId("float_web_title", "id"));
        mWebView = (WebView) findViewById(getResId("float_web_webview", "id"));
        titleTxt.setText(title);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // JavaScript is enabled before loadUrl so the first page already runs with it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    private int getResId(String name, String type) {
        // getIdentifier returns 0 when the app package has no resource with that name and type.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroying the WebView and clearing the field releases it once the activity ends.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
