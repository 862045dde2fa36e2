package com.game.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.util.Logger;
import com.game.sdk.util.Util;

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
        titleTxt.setText(title == null ? "" : title);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (TextUtils.isEmpty(url)) {
            Util.shortToastShow(this, "页面地址为空");
            finish();
            return;
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 网页链接留在本页内打开，其他协议（如支付客户端）交给系统
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.msg("floatweb:" + e.getLocalizedMessage());
                }
                return true;
            }
        });
        mWebView.loadUrl(url);
    }

    private int getResId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
