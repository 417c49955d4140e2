/*
 * Shows a web page in a WebView under a caller-supplied title. init reads the "url" and "title"
 * extras and loads the page from a path appended to the API base. Links containing "tel:" go to
 * the phone dialer. The Back key steps back through the WebView's history before the activity
 * closes.
 */
package com.sydaria.guoguo.ui.lovecharity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;

public class LostChildDetailActivity extends BaseActivity {

    @ViewInject(R.id.include_common_title_layout) private LinearLayout backLayout;

    @ViewInject(R.id.lost_child_detail_webview) private WebView webView;

    @ViewInject(R.id.include_common_title_tv) private TextView titleTv;

    private String url, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_child_detail);
        ViewUtils.inject(this);
        // init needs the injected views, so it runs only after ViewUtils.inject has filled the
        // annotated fields.
        init();
    }

    private void init() {
        // The extra is a path, not a full address: "/x" loads Constant.API_URL + "/guoguo/x".
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        titleTv.setText(title);
        webView.getSettings().setJavaScriptEnabled(true); // 支持js
        // Uses a cached copy only while it is still valid, otherwise the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing "tel:" anywhere opens the dial screen with that URI, and
                // returning true stops the WebView from loading it.
                if (url.contains("tel:")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(Constant.API_URL + "/guoguo" + url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while an earlier page exists; otherwise the default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The title bar closes the activity at once, without stepping back through the WebView
     * history.
     */
    @OnClick(R.id.include_common_title_layout)
    private void onBackClick(View v) {
        finish();
    }
}
